/*
 * Binds a style 7 operation model, parsed from JSON with one content entry, into
 * FeedColumnSingleBookOneHalfPicGodView and checks that the tip text stays empty.
 */
package com.qq.reader.module.feed.card.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.qq.reader.module.feed.model.FeedOperationModelStyle7;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The style 7 column: name, description and tip as bound. */
@RunWith(RobolectricTestRunner.class)
public class FeedColumnSingleBookOneHalfPicGodViewTest {

    @Test
    public void theTipDoesNotShowTheImageAddress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedColumnSingleBookOneHalfPicGodView view = new FeedColumnSingleBookOneHalfPicGodView(activity);
        // parse returns a general model type, so its result is cast back to
        // FeedOperationModelStyle7.
        FeedOperationModelStyle7 model = (FeedOperationModelStyle7) new FeedOperationModelStyle7().parse(new JSONObject(
                "{\"uistyle\":7,\"content\":[{\"title\":\"Night Road\",\"desc\":\"A long way\",\"image\":\"http://a/1.png\"}]}"));

        view.bindData(model);

        TextView tip = view.findViewById(com.xx.reader.R.id.column_tip);
        // The entry has a title, a description and an image URL, and the tip must still be empty,
        // so none of them, in particular the image address, lands in it.
        assertEquals("", tip.getText().toString());
    }
}
