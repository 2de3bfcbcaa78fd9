package com.qq.reader.module.sns.officialclub.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlefen.component.imageloader.YWImageLoader;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.sns.officialclub.item.OfficialClunHeaderItem;
import com.xx.reader.R;

import java.util.List;

/**
 * The header of an official book club (NativeBookstoreOfficialClubActivity): the club's background,
 * icon, title, introduction, comment count and the avatars of its top users. It reports its size so
 * the sticky layout can scroll it away, and it is what the title bar takes its colour from.
 */
public class OfficialClubHeaderView extends RelativeLayout {

    /** At most this many top users are shown in the header's avatar row. */
    private static final int MAX_TOP_USERS = 5;

    public interface IOnSizeChangedListener {
        void onSizeChanged(int w, int h);
    }

    private IOnSizeChangedListener onSizeChangedListener;
    private SwipeRefreshLayout swipeLayout;

    public OfficialClubHeaderView(Context context) {
        super(context);
    }

    public OfficialClubHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfficialClubHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The screen's pull-to-refresh layout: it is let refresh once the header has its data. */
    public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    public void setOnSizeChangedListener(IOnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h);
        }
    }

    /** The title bar lies over the header's background picture, so it is see-through. */
    public int getTitleColor() {
        return getResources().getColor(R.color.translucent);
    }

    /** Shows the club's header data (the title from the intent until the server's header answers). */
    public void bindData(Activity activity, OfficialClunHeaderItem item, long bookId) {
        if (item == null) {
            return;
        }
        setTag(bookId);
        TextView title = findViewById(R.id.officialclub_header_title);
        if (title != null) {
            title.setText(item.getTitle() == null ? "" : item.getTitle());
        }
        TextView intro = findViewById(R.id.officialclub_header_intro);
        if (intro != null) {
            intro.setText(item.getIntro() == null ? "" : item.getIntro());
            intro.setVisibility(TextUtils.isEmpty(item.getIntro()) ? View.GONE : View.VISIBLE);
        }
        TextView commentCount = findViewById(R.id.officialclub_header_commentcount);
        if (commentCount != null) {
            commentCount.setText(getResources().getString(R.string.officialclub_comment_count, item.getCommentCount()));
        }
        ImageView icon = findViewById(R.id.officialclub_header_icon);
        if (icon != null && !TextUtils.isEmpty(item.getIcon())) {
            YWImageLoader.displayImage(icon, item.getIcon());
        }
        ImageView background = findViewById(R.id.officialclub_header_bg);
        if (background != null && !TextUtils.isEmpty(item.getBackground())) {
            YWImageLoader.displayImage(background, item.getBackground());
        }
        bindTopUsers(activity, item.getTopUsers());
        if (swipeLayout != null) {
            swipeLayout.setEnabled(true);
        }
    }

    private void bindTopUsers(Activity activity, List<UserNode> users) {
        LinearLayout row = findViewById(R.id.officialclub_header_topusers);
        if (row == null) {
            return;
        }
        row.removeAllViews();
        if (users == null || users.isEmpty()) {
            row.setVisibility(View.GONE);
            return;
        }
        row.setVisibility(View.VISIBLE);
        int size = getResources().getDimensionPixelSize(R.dimen.officialclub_header_avatar_size);
        for (int i = 0; i < users.size() && i < MAX_TOP_USERS; i++) {
            UserNode user = users.get(i);
            ImageView avatar = new ImageView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = size / 4;
            avatar.setLayoutParams(lp);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.setContentDescription(user.username);
            row.addView(avatar);
            if (!TextUtils.isEmpty(user.usericon)) {
                YWImageLoader.displayImage(avatar, user.usericon);
            }
        }
    }
}
