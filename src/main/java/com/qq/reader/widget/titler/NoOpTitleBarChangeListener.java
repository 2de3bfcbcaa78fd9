/*
 * Implements OnTitleBarChangeListener without adding any members.
 */
package com.qq.reader.widget.titler;

import com.qq.reader.module.bookshelf.view.OnTitleBarChangeListener;

class NoOpTitleBarChangeListener implements OnTitleBarChangeListener {
}
