/*
 * Idea menu dialog whose public listener receives the choices made in its radio groups.
 */
package com.qq.reader.view;

import com.qq.reader.view.event.OnIdeaMenuListener;

public class BottomPopupMenuOfIdea extends BaseDialog {
    public OnIdeaMenuListener listener;

    @Override
    public void show() {
        super.show();
    }
}
