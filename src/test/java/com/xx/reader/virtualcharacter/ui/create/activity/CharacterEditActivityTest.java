/*
 * Opens the edit screen through its qurl for character 101, waits for the detail request to fill
 * the identity field, changes the prologue and saves. The save request is found by scanning the
 * recorded requests, and its body is read from bodies at the same index. That body must carry the
 * id as a number and the new prologue, and the screen must then finish.
 */
package com.xx.reader.virtualcharacter.ui.create.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.virtualcharacter.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The character edit qurl opens the edit screen on the character's detail; saving sends the edited character under its id. */
@RunWith(RobolectricTestRunner.class)
public class CharacterEditActivityTest {

    @Test
    public void savingAnEditedCharacterSendsItUnderItsId() throws Exception {
        try (StandIn s = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            URLCenter.excuteURL(from, "unitexxreader://nativepage/virtualCharacter/characterEdit?characterId=101&picSpec=1");
            Intent open = Shadows.shadowOf(from).getNextStartedActivity();
            CharacterEditActivity screen = Robolectric.buildActivity(CharacterEditActivity.class, open).setup().get();
            assertTrue(s.request("characterHome/detail").contains("characterId=101"));
            EditText identity = screen.findViewById(R.id.et_identity);
            // The field fills only after the detail answer arrives, so the test waits for any text
            // before it compares.
            StandIn.await(() -> identity.getText().length() > 0);
            assertEquals("山中剑客", identity.getText().toString());

            ((EditText) screen.findViewById(R.id.et_prologue)).setText("又见面了。");
            screen.findViewById(R.id.tv_create_confirm).performClick();
            s.request("characterHome/edit");
            // Keeps the last match, so if the edit went out more than once the latest body is the
            // one checked. The value stays -1 only when nothing matched, and bodies.get would then
            // throw.
            int edit = -1;
            for (int i = 0; i < s.requests.size(); i++) {
                if (s.requests.get(i).contains("characterHome/edit")) {
                    edit = i;
                }
            }
            JSONObject sent = new JSONObject(s.bodies.get(edit));
            assertEquals(101, sent.getLong("characterId"));
            assertEquals("又见面了。", sent.getString("prologue"));
            StandIn.await(screen::isFinishing);
            assertTrue(screen.isFinishing());
        }
    }
}
