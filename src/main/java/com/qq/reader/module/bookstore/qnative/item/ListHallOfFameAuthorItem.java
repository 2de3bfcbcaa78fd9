/*
 * Holds an author's name, picture URL, label and intro, and binds them to a row's head image,
 * title and introduction views. parseData can run several times on one item. Each call keeps the
 * current value for any key its JSON lacks, so successive parses add up field by field instead of
 * resetting each other.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.component.imageloader.YWImageLoader;
import com.qq.reader.common.utils.ViewHolder;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * A row of the hall-of-fame author list: the author's picture, name and introduction. The card
 * parses its own JSON into every row first (the shared intro), then the row's own object.
 */
public class ListHallOfFameAuthorItem extends ListItem {
    private String name = "";
    private String img = "";
    private String label = "";
    private String intro = "";

    @Override
    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }
        // The current value is the fallback, so an absent key keeps what an earlier parse set. For
        // example, {"intro":"A"} followed by {"name":"B"} leaves intro "A" and name "B".
        name = json.optString("name", name);
        img = json.optString("img", img);
        label = json.optString("label", label);
        intro = json.optString("intro", intro);
    }

    @Override
    public void bindView(View view, int position, boolean highlighted) {
        ImageView head = ViewHolder.findCachedView(view, R.id.author_head_img);
        if (head != null) {
            // The head view is hidden when there is no picture URL, and an image is loaded only
            // when there is one.
            head.setVisibility(TextUtils.isEmpty(img) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(img)) {
                YWImageLoader.displayImage(head, img);
            }
        }
        TextView title = ViewHolder.findCachedView(view, R.id.author_info_title);
        if (title != null) {
            // A non-empty label follows the name after a space: name "B" with label "C" shows "B
            // C", and an empty label shows just "B".
            title.setText(TextUtils.isEmpty(label) ? name : name + " " + label);
        }
        TextView introduction = ViewHolder.findCachedView(view, R.id.author_info_introduction);
        if (introduction != null) {
            introduction.setText(intro);
        }
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getIntro() {
        return intro;
    }
}
