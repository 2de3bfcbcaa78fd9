package com.qq.reader.module.sns.question.fragment;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;

/**
 * A tab of the user's questions and answers screen (QaAndListenActivity: asked, listened): the list
 * page its tab bundle names (KEY_JUMP_PAGENAME, the user and the QA type) in the general list
 * fragment.
 */
public class NativePageFragmentforQA extends NativePageFragmentforOther {
}
