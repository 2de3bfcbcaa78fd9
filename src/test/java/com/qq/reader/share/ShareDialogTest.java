package com.qq.reader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixlefen.component.router.YWRouter;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.IShareDialog;
import com.qq.reader.share.request.ShareRequestForImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share client the router provides opens its share panel with one item a share way. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void theRoutedShareClientShowsAPanelOfShareWays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IShareClientApi client = YWRouter.getProvider(IShareClientApi.class);
        assertNotNull(client);
        IShareDialog dialog = client.createShareDialog(activity, new ShareRequestForImage(activity));
        dialog.show();
        assertEquals(5, ((ViewGroup) dialog.getShareWaysView()).getChildCount());
    }
}
