package com.qq.reader.view.component.horslot;

import com.qq.reader.view.component.BaseLeafComponent;

/**
 * 书籍下方一段文字
 */
public class VerBookBottomOneTextComponent extends BaseLeafComponent {

}
