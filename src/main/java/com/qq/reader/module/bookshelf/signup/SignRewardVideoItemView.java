/*
 * Subclass of SignRewardItemView that adds no members.
 */
package com.qq.reader.module.bookshelf.signup;

public class SignRewardVideoItemView extends SignRewardItemView{
}
