/*
 * Inflates the prop item into a parent attached to a live activity and binds a prop that has a
 * type, title and total but no used count. It reads the progress bar's width after the main looper
 * runs.
 */
package com.xx.reader.virtualcharacter.ui.prop.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.xx.reader.virtualcharacter.R;
import com.xx.reader.virtualcharacter.ui.prop.model.PropModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A prop with no used count is shown with an empty bar instead of crashing. */
@RunWith(RobolectricTestRunner.class)
public class MyDreamEnergyViewHolderTest {

    @Test
    public void aPropWithNoUsedCountShowsAnEmptyBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // Setting the parent as the content view places the item inside the activity's window.
        activity.setContentView(parent);
        View item = LayoutInflater.from(activity).inflate(R.layout.my_dream_energy_item, parent, false);
        parent.addView(item);
        PropModel prop = new PropModel();
        prop.setPropType(1);
        prop.setTitle("梦境卡");
        prop.setAllNum(3);
        new MyDreamEnergyViewHolder(activity, item).bind(prop);
        // The width is read only after posted work runs, so a width set in a posted step is
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(0, item.findViewById(R.id.ll_progress).getLayoutParams().width);
    }
}
