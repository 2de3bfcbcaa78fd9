/*
 * Signs in as uin 42 with internet reported, then opens the comment editor for book 2001 through
 * UgcService. The editor's activity is started only after the /sdk/phoneIsBind request, so the
 * test waits for that request and then for a started activity before building it. It checks that
 * the close and picture buttons show a picture and not a plain shape, and that an empty post is
 * refused with the length tip and sends no createPost. A 19-character text is then sent with cbid
 * 2001, and the editor finishes with a success toast. toast() reads the message from the custom
 * toast view.
 */
package com.xx.reader.bookcomment.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkCapabilities;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.xx.reader.R;
import com.xx.reader.ugc.UgcService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/**
 * A signed-in user posts from the book's comment editor: the phone-bind check asks the server, the editor refuses an
 * empty post with its length tip and sends a long enough one. Its close and picture buttons show pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class PostBookCommentActivityTest {

    @Before
    public void signIn() {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
    }

    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    @Test
    public void emptyPostIsRefusedAndALongerOneIsSent() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity book = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            UgcService.INSTANCE.openCommentEditor(book, 2001L, 0, false);
            server.request("/sdk/phoneIsBind");
            // peek leaves the intent in place, so getNextStartedActivity then returns it.
            StandIn.await(() -> Shadows.shadowOf(book).peekNextStartedActivity() != null);
            Intent next = Shadows.shadowOf(book).getNextStartedActivity();
            PostBookCommentActivity editor = Robolectric.buildActivity(PostBookCommentActivity.class, next).setup().get();
            for (int id : new int[] {R.id.v_close, R.id.v_pick_img}) {
                // getCurrent() picks the drawable shown now out of a state-list or level drawable
                // before the type is checked.
                assertFalse(((ImageView) editor.findViewById(id)).getDrawable().getCurrent() instanceof GradientDrawable);
            }

            editor.findViewById(R.id.tv_publish).performClick();
            StandIn.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("帖子最少10个字哦，多说几句吧～", toast());
            // No createPost request may go out for the refused post.
            assertFalse(server.requests.stream().anyMatch(r -> r.contains("createPost")));

            ((EditText) editor.findViewById(R.id.et_input_content)).setText("长河落日写得很安静，落日那几章尤其好。");
            editor.findViewById(R.id.tv_publish).performClick();
            server.request("/xxsy/community/bookClub/app/createPost");
            // The editor finishing is the sign that the post went through.
            StandIn.await(editor::isFinishing);
            String body = server.bodies.get(server.requests.indexOf("POST /xxsy/community/bookClub/app/createPost"));
            // The cbid is passed as 2001L but appears as the JSON string "2001".
            assertTrue(body, body.contains("\"cbid\":\"2001\"") && body.contains("长河落日写得很安静，落日那几章尤其好。"));
            assertEquals("发表成功", toast());
        }
    }
}
