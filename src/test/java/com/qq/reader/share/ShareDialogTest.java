/*
 * Checks the share panel two ways. The share client the router provides must show a panel of five
 * share ways. Opening a recommendation page and choosing the picture poster must build a poster
 * that shows a QR code. In that poster, the save way writes one album entry, and the weibo way
 * receives the captured poster file.
 */
package com.qq.reader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlefen.component.router.YWRouter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.pageframe.CommonPageFrameActivity;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.IShareDialog;
import com.qq.reader.share.request.ShareRequestForImage;
import com.xx.reader.R;
import com.xx.reader.homepage.poster.XXPosterShareActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The share client the router provides opens its share panel with one item a share way. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void theRoutedShareClientShowsAPanelOfShareWays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The client is looked up by its interface, not constructed.
        IShareClientApi client = YWRouter.getProvider(IShareClientApi.class);
        assertNotNull(client);
        IShareDialog dialog = client.createShareDialog(activity, new ShareRequestForImage(activity));
        dialog.show();
        // Five share ways, each one a child of the share-ways view.
        assertEquals(5, ((ViewGroup) dialog.getShareWaysView()).getChildCount());
    }

    /** The recommendation's share opens the panel; its picture poster shows the book's QR code. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecommendationsPicturePosterShowsItsQrCode() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity main = Robolectric.buildActivity(Activity.class).setup().get();
            URLCenter.excuteURL(main, "uniteqqreader://nativepage/recommendbook/detail?recommendId=5");
            Activity page = Robolectric.buildActivity(CommonPageFrameActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            // The share button appears only after the page has loaded, so the test polls for it.
            StandIn.await(() -> page.findViewById(R.id.homepage_detail_book_share).isShown());
            page.findViewById(R.id.homepage_detail_book_share).performClick();
            // The latest dialog is the share panel just opened; its poster item starts the poster
            // activity.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_poster_image).performClick();
            Activity poster = Robolectric.buildActivity(XXPosterShareActivity.class, Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
            ImageView code = poster.findViewById(R.id.iv_share_erweima);
            Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
            // The code's bitmap is exactly the poster's code size in pixels, truncated to an int.
            assertEquals((int) poster.getResources().getDimension(R.dimen.xx_poster_share_code_size), bitmap.getWidth());
            assertTrue(bitmap.getPixel(0, 0) == Color.WHITE && code.isShown());
            boolean dark = false;
            // Scans the main diagonal for a single pixel of the code color #4D4D4D. One dark
            // module on the diagonal shows the code was drawn, alongside the white corner.
            for (int x = 0; x < bitmap.getWidth(); x++) {
                dark |= bitmap.getPixel(x, x) == Color.parseColor("#4D4D4D");
            }
            assertTrue(dark);
            // the share row stands whole; 保存图片 puts the captured poster in the album, a way shares it
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            // Waits until the file the activity's map holds under xx_image has been written and is
            // non-empty.
            StandIn.await(() -> new File(((XXPosterShareActivity) poster).getMap().get("xx_image")).length() > 0);
            ViewGroup ways = poster.findViewById(R.id.share_way_layout);
            // Child 5 is the weibo way, the one checked here for being fully shown.
            android.view.View weibo = ways.getChildAt(5);
            Rect shown = new Rect();
            // The visible rectangle is as wide as the view, so the row is not cut off at that
            // item.
            assertTrue(weibo.getGlobalVisibleRect(shown) && shown.width() == weibo.getWidth());
            ways.getChildAt(0).performClick();
            // The first way, saving the image, makes exactly one insert through the content
            // resolver.
            assertEquals(1, Shadows.shadowOf(poster.getContentResolver()).getInsertStatements().size());
            weibo.performClick();
            // Weibo is started with the path of a non-empty image file.
            assertTrue(new File(Shadows.shadowOf(poster).getNextStartedActivity().getStringExtra("weibo_share_image_url")).length() > 0);
        }
    }
}
