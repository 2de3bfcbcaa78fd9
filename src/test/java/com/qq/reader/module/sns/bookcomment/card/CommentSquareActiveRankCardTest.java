package com.qq.reader.module.sns.bookcomment.card;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.qq.reader.module.sns.bookcomment.page.NativeServerPageOfCommentSquare;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The active-rank card of the comment square reads its title and icon also when no book list comes with them. */
@RunWith(RobolectricTestRunner.class)
public class CommentSquareActiveRankCardTest {

    @Test
    public void aCardWithoutBooksIsRead() throws Exception {
        CommentSquareActiveRankCard card = new CommentSquareActiveRankCard(new NativeServerPageOfCommentSquare(new Bundle()), "ActiveRank");
        assertTrue(card.fillData(new JSONObject().put("title", "活跃榜").put("icon", "http://localhost/icon.png")
                .put("intro", "本周最活跃的书").put("qurl", "uniteqqreader://nativepage/comment/activerank")));
    }
}
