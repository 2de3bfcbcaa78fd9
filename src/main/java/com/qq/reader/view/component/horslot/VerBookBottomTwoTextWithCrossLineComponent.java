package com.qq.reader.view.component.horslot;

import com.qq.reader.view.component.BaseLeafComponent;

/**
 * 书籍下方两段文字，带删除线样式
 */
public class VerBookBottomTwoTextWithCrossLineComponent extends BaseLeafComponent {

}
