/*
 * Builds a FansProfileView in two ways: inflated from the profile-arrow layout, and constructed
 * directly in code. Each must hold exactly one child, so neither path adds its avatar-and-name
 * content twice.
 */
package com.qq.reader.module.sns.fansclub.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A fan's profile, whether built from a layout or in code, holds its avatar and name once. */
@RunWith(RobolectricTestRunner.class)
public class FansProfileViewTest {

    @Test
    public void aProfileHoldsOneAvatarAndName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = LayoutInflater.from(activity).inflate(R.layout.fansclub_profile_arrow_layout, null);

        // profile1 is a FansProfileView declared inside the inflated layout; the cast fails if the
        // layout declares another type there.
        assertEquals(1, ((FansProfileView) row.findViewById(R.id.profile1)).getChildCount());
        assertEquals(1, new FansProfileView(activity).getChildCount());
    }
}
