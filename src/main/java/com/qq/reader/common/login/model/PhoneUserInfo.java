/*
 * A LoginUser subtype that adds no members of its own.
 */
package com.qq.reader.common.login.model;


public class PhoneUserInfo extends LoginUser {

}
