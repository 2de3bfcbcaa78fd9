/*
 * Supplies the emoji tool of the reply board: getView lazily builds one SystemEmoticonPanel bound
 * to the board's activity and reuses it afterwards. Tapping an emoticon inserts it into the
 * board's edit text, and the panel's delete button is turned into a DEL key press on that same
 * field. The row hooks return no icons or texts, the entry always reports itself selected, and its
 * offsets are zero.
 */
package com.qq.reader.module.replyboard.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.emotion.EmoticonCallback;
import com.qq.reader.common.emotion.EmoticonInfo;
import com.qq.reader.common.emotion.SystemEmoticonPanel;

public class EmojiToolsBundle extends BaseExtToolsBundle {

    /**
     * Created on the first getView call and kept for the bundle's lifetime.
     */
    private SystemEmoticonPanel emoticonPanel;
    /**
     * boardAbility must be set before the first call, because it supplies the activity for the
     * panel.
     */
    @Override
    public View getView() {
        if (emoticonPanel == null) {
            emoticonPanel = new SystemEmoticonPanel(this.boardAbility.getAct(),
                    new EmoticonCallback() {
                        @Override
                        public void onEmoticonClick(EmoticonInfo emoticonInfo) {
                            // Looks up the activity and edit text again on each tap, so it always
                            // uses the board's current ones.
                            EmoUtils.insertEmoticon(EmojiToolsBundle.this.boardAbility.getAct(), EmojiToolsBundle.this.boardAbility.getEditText(), emoticonInfo,
                                    false);
                        }

                        @Override
                        public void onHidePopup(EmoticonInfo emoticonInfo) {

                        }

                        @Override
                        public void onDeleteClick() {
                            // Sends only a DOWN event for KEYCODE_DEL, letting the field apply its
                            // own backspace handling.
                            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_DEL);
                            EmojiToolsBundle.this.boardAbility.getEditText().onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
                        }

                        @Override
                        public boolean onLongClick(EmoticonInfo emoticonInfo) {
                            return false;
                        }

                        @Override
                        public void onShowPopup(EmoticonInfo emoticonInfo, EmoticonInfo emoticonInfo1,
                                       Drawable preview) {
                        }
                    });
        }
        return emoticonPanel;
    }

    @Override
    protected Drawable getDisabledIcon() {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return null;
        }
        return null;
    }

    @Override
    protected Drawable getPrivateIcon() {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return null;
        }
        return null;
    }

    /**
     * Always reports selected, whatever setSelected stored.
     */
    @Override
    public boolean isSelected() {
        return true;
    }

    /**
     * Replaces the base 16dp left margin with {0, 0}.
     */
    @Override
    public int[] getOffsets() {
        return new int[2];
    }

    @Override
    protected String getDisabledText() {
        return null;
    }

    @Override
    protected String getPublicText() {
        return null;
    }

    @Override
    protected String getPrivateText() {
        return null;
    }

    @Override
    protected boolean showsTips() {
        return false;
    }

    /**
     * Passes a null context, so contextRef.get() is always null and both icon getters return null.
     */
    protected EmojiToolsBundle() {
        super(null, false);
    }
}
