package com.xx.reader.virtualcharacter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixlefen.component.router.YWRouter;
import com.xx.reader.virtualcharacter.api.IVirtualCharacterApi;
import com.xx.reader.virtualcharacter.ui.create.activity.SetCharacterImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The characters module is reached through its route: its set-my-image call opens the set-image screen. */
@RunWith(RobolectricTestRunner.class)
public class VirtualCharacterImplTest {

    @Test
    public void routedApiOpensTheSetImageScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        YWRouter.getProvider(IVirtualCharacterApi.class).startSetMyImage(from, 1, null, 0, null);
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(SetCharacterImageActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SetCharacterImageActivity.class, next).setup().get();
        // the gender group holds its buttons, each tagged with its gender (the style list reads the checked tag)
        assertNotNull(screen.findViewById(com.xx.reader.virtualcharacter.R.id.rg_gender).findViewById(com.xx.reader.virtualcharacter.R.id.rb_male));
    }
}
