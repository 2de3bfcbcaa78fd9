/*
 * Stores two role-page flags in the key-value store named by SP_NAME: whether the role-chat
 * animation has been shown, and whether the role-page tip in the paragraph comment dialog has been
 * shown. Getters default to false when nothing is saved, and setters write with saveEditor(...,
 * false).
 */
package com.xx.reader.ugc.role;

import com.ixlefen.component.kvstorage.KVStorage;

public class RoleLocalConfig extends KVStorage {
    private static final String KEY_HAS_SHOW_TO_ROLE_CHAT_ANIMATOR = "has_show_to_role_chat_animator";
    private static final String KEY_HAS_SHOW_TO_ROLE_PAGE_TIP_IN_COMMENT_PARA_DIALOG = "has_show_to_role_page_tip_in_comment_para_dialog";

    private static final String SP_NAME = "xx_role_local_config";

    public static boolean hasShownRoleChatAnimator() {
        return getStorage(SP_NAME).getBoolean(KEY_HAS_SHOW_TO_ROLE_CHAT_ANIMATOR, false);
    }

    /**
     * Writing false resets the flag, so the matching getter reports not shown again.
     */
    public static void saveHasShownRoleChatAnimator(boolean has) {
        saveEditor(getEditor(SP_NAME).putBoolean(KEY_HAS_SHOW_TO_ROLE_CHAT_ANIMATOR, has), false);
    }

    public static boolean hasShownRolePageTipInCommentParaDialog() {
        return getStorage(SP_NAME).getBoolean(KEY_HAS_SHOW_TO_ROLE_PAGE_TIP_IN_COMMENT_PARA_DIALOG, false);
    }
    public static void saveHasShownRolePageTipInCommentParaDialog(boolean has) {
        saveEditor(getEditor(SP_NAME).putBoolean(KEY_HAS_SHOW_TO_ROLE_PAGE_TIP_IN_COMMENT_PARA_DIALOG, has), false);
    }
}
