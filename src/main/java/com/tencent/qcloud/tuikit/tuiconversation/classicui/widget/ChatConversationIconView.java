/*
 * Shows a conversation's avatars in a three-avatar view. setConversation first records the bound
 * conversation id. For a group whose id starts with "vg_", it asks the presenter for member icons.
 * Any other conversation uses the icon list it already holds. Both paths end in setIconUrls, which
 * on the UI thread keeps only String entries, or clears the avatars when the list is empty. The
 * bound id stops an async result for an earlier conversation from overwriting the current one.
 */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.util.BackgroundTasks;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationIconPresenter;
import com.xx.reader.common.ui.widget.ChatThreeAvatarView;
import com.ixlefen.baseutil.YWCollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatConversationIconView extends HookRelativeLayout {

    private static final String TAG = "ChatConversationIconVie";
    private ChatThreeAvatarView mIconView;
    private ConversationIconPresenter presenter;
    private static final int icon_size = ScreenUtil.getPxByDp(50.0F);
    private boolean showFoldedStyle = false;
    /**
     * Id of the conversation most recently passed to setConversation. Fetch results for any other
     * id are not drawn.
     */
    private String mBoundConversationId;

    public ChatConversationIconView(Context context) {
        super(context);
        init();
    }

    public ChatConversationIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatConversationIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void fillConversationUrlForGroup(ConversationInfo conversation) {
        // The presenter receives getId(), the group id, whereas the stale check later compares
        // getConversationId().
        fillFaceUrlList(conversation.getId(), conversation);
    }

    private void fillFaceUrlList(final String groupID, final ConversationInfo info) {
        // The member icon request is started from the UI thread.
        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.getGroupMemberIconList(groupID, new IUIKitCallback<List<Object>>() {
                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        Logger.i(TAG, "errCode = " + errCode + " errMsg = " + errMsg);
                    }

                    @Override
                    public void onSuccess(final List<Object> data) {
                        Logger.i(TAG, "data.size() = " + data.size());
                        // The fetched list is cached on the conversation object before the stale
                        // check, so the object keeps it even if it is not drawn.
                        info.setIconUrlList(data);
                        // Example: the view is bound to A, then to B; when A's fetch returns, A's
                        // id differs from B's, so nothing is drawn.
                        if (!TextUtils.equals(info.getConversationId(), mBoundConversationId)) {
                            return;
                        }
                        setIconUrls(data, info.getConversationId());
                    }
                });
            }
        });

    }

    private void init() {
        inflate(getContext(), R.layout.chat_conversation_profile_icon_view, this);
        mIconView = findViewById(R.id.profile_icon);
        presenter = new ConversationIconPresenter();
    }

    public void setConversation(ConversationInfo conversation) {
        mBoundConversationId = conversation.getConversationId();
        // Only groups with the "vg_" id prefix fetch member icons. Other groups and single chats
        // use their stored list without a request.
        if (conversation.isGroup() && conversation.getId().startsWith("vg_")) {
            fillConversationUrlForGroup(conversation);
        } else {
            setIconUrls(conversation.getIconUrlList(), conversation.getConversationId());
        }
    }

    public void setIconUrls(final List<Object> iconUrls, final String conversationId) {
        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mIconView is declared as this type, so the check fails only when findViewById
                // found nothing and left it null.
                if (mIconView instanceof ChatThreeAvatarView) {
                    if (!YWCollectionUtil.INSTANCE.isNotEmpty(iconUrls)) {
                        // A null or empty list clears the avatars rather than leaving a previous
                        // conversation's images.
                        mIconView.setAvatarList(null);
                    } else {
                        List<String> iconUrlsStringList = new ArrayList<>();
                        // Entries that are not Strings are dropped. For example, [url1, 5, url2]
                        // becomes [url1, url2].
                        for (Object object : iconUrls) {
                            if (object instanceof String) {
                                iconUrlsStringList.add((String) object);
                            }
                        }
                        mIconView.setAvatarList(iconUrlsStringList);
                    }
                }
            }
        });
    }
}
