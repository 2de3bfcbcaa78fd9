/*
 * Shows one author in the hot author card, filled from an AuthorData. The layout is inflated once
 * by every constructor, and the found child views are kept in fields. setAuthorData then fills
 * them, and the two listener setters attach handlers to the avatar and to the ask button only, so
 * a click elsewhere in the row reaches neither.
 */
package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.sns.question.data.AuthorData;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

/**
 * One author of the hot author card: avatar, name, what he says to readers, and the ask button.
 * The avatar and the button get their own listeners.
 */
public class AudioAuthorStateView extends HookRelativeLayout {
    private ImageView iconView;
    private TextView nameView;
    private TextView descriptionView;
    private View askButton;
    private View dividerView;

    public AudioAuthorStateView(Context context) {
        super(context);
        initLayout(context);
    }

    public AudioAuthorStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public AudioAuthorStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Every constructor calls this, so the layout must contain all five ids; a missing one leaves
     * its field null, and the later setters would then throw.
     */
    private void initLayout(Context context) {
        // Inflating with this as the root attaches the layout's children directly under this view.
        LayoutInflater.from(context).inflate(R.layout.audio_author_state_view, this);
        iconView = (ImageView) findViewById(R.id.author_icon);
        nameView = (TextView) findViewById(R.id.author_name);
        descriptionView = (TextView) findViewById(R.id.author_desc);
        askButton = findViewById(R.id.author_ask_btn);
        dividerView = findViewById(R.id.author_divider);
    }

    /** Shows the author; showDivider shows the line under him. */
    public void setAuthorData(AuthorData authorData, boolean showDivider) {
        // A null author leaves whatever the view showed before, so a recycled row keeps its old
        // author.
        if (authorData == null) {
            return;
        }
        // The avatar loads asynchronously through the image loader, with the circular author head
        // settings.
        YWImageLoader.displayImageWithConfig(iconView, authorData.getAuthorIcon(),
                YWImageOptionUtil.getInstance().authorHeadCircleConfig());
        nameView.setText(authorData.getAuthorName());
        descriptionView.setText(authorData.getDescription());
        // GONE rather than INVISIBLE, so a row without a divider also gives up the divider's
        // space, e.g. for the last author in the card.
        dividerView.setVisibility(showDivider ? VISIBLE : GONE);
    }

    public void setIconListener(OnClickListener listener) {
        iconView.setOnClickListener(listener);
    }

    public void setButttonListener(OnClickListener listener) {
        askButton.setOnClickListener(listener);
    }
}
