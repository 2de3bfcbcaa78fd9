/*
 * Model class that declares no fields or methods.
 */
package com.qq.reader.module.bookstore.qnative.model;

public class ImgTagModel {
}
