/*
 * Reaches the characters module from outside, through the router provider for its API interface
 * and through qurls handled by URLCenter. The set-image call must start SetCharacterImageActivity
 * for a result, and the built screen must hold the male button inside its gender group.
 * updateCharacterInfo must send the character and room ids as query parameters. A group-chat qurl
 * with a percent-encoded name must lead to a screen that shows that name decoded, and the shows
 * helper searches the view tree for that text.
 */
package com.xx.reader.virtualcharacter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlefen.component.router.YWRouter;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.virtualcharacter.api.IVirtualCharacterApi;
import com.xx.reader.virtualcharacter.ui.create.activity.SetCharacterImageActivity;
import com.xx.reader.virtualcharacter.ui.group.GroupChatCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The characters module is reached through its route and its qurls. */
@RunWith(RobolectricTestRunner.class)
public class VirtualCharacterImplTest {

    @Test
    public void routedApiOpensTheSetImageScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        YWRouter.getProvider(IVirtualCharacterApi.class).startSetMyImage(from, 1, null, 0, null);
        // The API starts the screen for a result, so the intent is read with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(SetCharacterImageActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SetCharacterImageActivity.class, next).setup().get();
        // the gender group holds its buttons, each tagged with its gender (the style list reads the checked tag)
        assertNotNull(screen.findViewById(com.xx.reader.virtualcharacter.R.id.rg_gender).findViewById(com.xx.reader.virtualcharacter.R.id.rb_male));
    }

    @Test
    public void aCharactersSpeechGoesToItsRoomUnderItsOwnId() throws Exception {
        try (StandIn s = new StandIn()) {
            YWRouter.getProvider(IVirtualCharacterApi.class).updateCharacterInfo("101", "room9", null);
            assertTrue(s.request("groupChat/chat").endsWith("?characterId=101&roomId=room9"));
        }
    }

    @Test
    public void theGroupChatQurlShowsTheOtherMembersNameDecoded() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // otherName is percent-encoded UTF-8, and the assertion below expects its decoded form
        // among the screen's texts.
        URLCenter.excuteURL(from, "unitexxreader://nativepage/virtualCharacter/createChatGroup?myName=me&myId=1&otherName=%E6%9E%97%E6%98%9F&otherId=101");
        Activity group = Robolectric.buildActivity(GroupChatCreateActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue(shows(group.getWindow().getDecorView(), "林星"));
    }

    /**
     * Searches depth first: returns true if this view is a TextView whose text equals text,
     * otherwise true if any descendant matches. Because instanceof sits in the loop condition, a
     * view that is not a group ends the loop at once.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
