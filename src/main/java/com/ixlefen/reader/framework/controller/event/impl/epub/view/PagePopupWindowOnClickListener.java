/*
 * Callback contract that receives the link text when a link in a page popup is clicked.
 */
package com.ixlefen.reader.framework.controller.event.impl.epub.view;

public interface PagePopupWindowOnClickListener {
    void onLinkClick(String link);
}
