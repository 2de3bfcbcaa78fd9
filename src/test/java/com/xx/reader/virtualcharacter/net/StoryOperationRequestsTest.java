/*
 * Calls the story and character requests against StandIn and checks both what went out and the
 * result that was reported. Each test waits until its LiveData holds a value, because that value
 * arrives later. The like test reads the first recorded request and body. The second test expects
 * the ban request to be the second one recorded, after the limit check.
 */
package com.xx.reader.virtualcharacter.net;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;

import com.xx.reader.api.bean.NetResult;
import com.xx.reader.virtualcharacter.ui.VCMainViewModel;
import com.xx.reader.virtualcharacter.ui.data.CreateCharacterLimitBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** Virtual characters' server calls: a like on a story comment, the check before creating a character. */
@RunWith(RobolectricTestRunner.class)
public class StoryOperationRequestsTest {

    @Test
    public void likePostsTheCommentAndReportsTheAnswer() throws Exception {
        try (StandIn server = new StandIn()) {
            StoryOperationRequests.LikeInfo like = new StoryOperationRequests.LikeInfo();
            like.setUgcId("u7");
            like.setOperateType(1);
            LiveData<NetResult<Object>> result = StoryOperationRequests.INSTANCE.likeUgc(like);
            StandIn.await(() -> result.getValue() != null);
            // A request is recorded as the method, a space, then only the path of the configured
            // url, so the host is left out of the comparison.
            assertEquals("POST " + android.net.Uri.parse(VCServerUrl.Story.INSTANCE.getCommentLikeUrl()).getPath(),
                    server.requests.get(0));
            JSONObject body = new JSONObject(server.bodies.get(0));
            assertEquals("u7", body.getString("ugcId"));
            assertEquals(1, body.getInt("operateType"));
            // The test does not set businessType, so the 214 comes from the request or from the
            // bean's default.
            assertEquals(214, body.getInt("businessType"));
            assertEquals(0, result.getValue().getCode());
        }
    }

    @Test
    public void refusedOrUnreadableAnswersBecomeFailures() throws Exception {
        // the test data refuses the character check and answers the story's ban with an empty body
        try (StandIn server = new StandIn("src/test/server-data")) {
            LiveData<NetResult<CreateCharacterLimitBean>> limit = new VCMainViewModel().checkCharacterLimit();
            StandIn.await(() -> limit.getValue() != null);
            // A refused check comes back as code -1, with the refusal's message in msg.
            assertEquals(-1, limit.getValue().getCode());
            assertEquals("too many characters", limit.getValue().getMsg());

            LiveData<NetResult<Object>> blocked = StoryOperationRequests.INSTANCE.blockStory("s1");
            StandIn.await(() -> blocked.getValue() != null);
            // An empty body also gives code -1, the same as a refusal.
            assertEquals(-1, blocked.getValue().getCode());
            assertEquals("GET " + android.net.Uri.parse(VCServerUrl.Story.INSTANCE.getBanUrl()).getPath() + "?storyId=s1",
                    server.requests.get(1));
        }
    }
}
