/*
 * Empty BaseDialog subclass whose inherited dialog field the gift click listeners dismiss.
 */
package com.qq.reader.view.dialog;

import com.qq.reader.view.BaseDialog;

public class ObtainVIPGiftSuccessDialog extends BaseDialog {
}
