// Stand-in for the O-star device-id SDK (com.ola.star): not rebuilt; it gives no id (init answers false, no token).
package com.ola.star.codey.shell;

public enum UserInfoType { TYPE_APP_KEY, TYPE_Q16, TYPE_Q36 }
