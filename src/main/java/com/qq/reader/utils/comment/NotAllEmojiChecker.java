/*
 * Rejects content made only of emoticon markup, supplementary-plane emoji and whitespace: these
 * are stripped in turn, at least one char must remain, and otherwise the pure-emotion warning is
 * shown.
 */
package com.qq.reader.utils.comment;

import com.qq.reader.common.emotion.EmoUtils;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

public class NotAllEmojiChecker extends BaseChecker {
    @Override
    protected boolean validate(String content) {
        return CommentUtils.replaceEmoji(EmoUtils.removeEmoticons(content.trim()), "").
                replaceAll("\\s+", "").length() > 0;
    }

    @Override
    public void showWarning() {
        showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.posttopic_submit_warning_pure_emotion));
    }
}
