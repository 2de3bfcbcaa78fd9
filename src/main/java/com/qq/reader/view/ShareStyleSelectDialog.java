package com.qq.reader.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.framework.note.note.Note;
import com.qq.reader.framework.note.note.ReadNoteShareBuilder;
import com.qq.reader.share.ShareListener;
import com.qq.reader.share.dft.DefaultShareRequestForImage;
import com.xx.reader.R;

/**
 * The share panel of a paragraph note (paragraph comment detail and list): the note's share pages
 * (ReadNoteShareBuilder) in a pager above the share ways; the page on show is captured into the shared image,
 * and the share listener hears how the share ended. With a click area, one more item stands beside the share
 * ways (delete or report: icon, text and click set by the caller); pdid, did and bid are the panel's statistics.
 */
public class ShareStyleSelectDialog extends MultiPicsShareDialog {
    /** The caller's share style type (2: paragraph note); the panel shows the note's pages whatever it is. */
    private final int type;

    public ShareStyleSelectDialog(Activity activity, Note note, int type, ShareListener listener) {
        this(activity, note, type, listener, false, null, null, null);
    }

    public ShareStyleSelectDialog(Activity activity, Note note, int type, ShareListener listener,
                                  boolean showClickArea, final String pdid, final String did, final String bid) {
        super(activity, new ReadNoteShareBuilder(note), createRequest(activity, listener), null, null, 1024);
        this.type = type;
        if (showClickArea) {
            setClickableArea(R.id.share_style_click_area);
        }
        if (pdid != null) {
            setStatistical(dataSet -> {
                dataSet.put("pdid", pdid);
                dataSet.put("did", did);
                dataSet.put("x5", AppStaticUtils.buildBidJson(bid));
            });
        }
    }

    private static DefaultShareRequestForImage createRequest(Activity activity, ShareListener listener) {
        DefaultShareRequestForImage request = new DefaultShareRequestForImage(activity);
        request.setListener(listener);
        return request;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_style_select_dialog;
    }

    public void setWaysVisible(boolean visible) {
        View ways = getShareWaysView();
        if (ways != null) {
            ways.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setIconAndText(int iconResId, String text) {
        View area = getClickableArea();
        if (area == null) {
            return;
        }
        ((ImageView) area.findViewById(R.id.share_style_click_icon)).setImageResource(iconResId);
        ((TextView) area.findViewById(R.id.share_style_click_text)).setText(text);
        area.setVisibility(View.VISIBLE);
    }

    public void setClickAreaListener(View.OnClickListener listener) {
        View area = getClickableArea();
        if (area != null) {
            area.setOnClickListener(listener);
        }
    }

    public void showDialog() {
        show();
    }
}
