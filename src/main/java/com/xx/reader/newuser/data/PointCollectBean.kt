/*
 * Declares an empty class with no fields, constructor parameters or behaviour.
 */
package com.xx.reader.newuser.data

class PointCollectBean
