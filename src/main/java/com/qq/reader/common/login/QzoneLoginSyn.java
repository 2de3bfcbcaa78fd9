/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.qq.reader.common.login;

public class QzoneLoginSyn {
}
