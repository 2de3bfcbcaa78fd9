package com.qq.reader.module.usercenter.view;

import com.qq.reader.view.BaseDialog;

/**
 * Only a BaseDialog subtype; its close listener is UserPrivilegeDialog$1.
 */
public class UserPrivilegeDialog extends BaseDialog {
}
