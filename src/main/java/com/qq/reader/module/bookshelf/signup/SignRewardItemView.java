/*
 * Declares no members; SignRewardVideoItemView extends it.
 */
package com.qq.reader.module.bookshelf.signup;

public class SignRewardItemView {
}
