/*
 * Shows a hot-topic list in a pull-to-refresh list fragment. initViews wires the back arrow to
 * finish the host activity, onResume applies the loading animation, and every load-more request
 * carries the cursor of the held page.
 */
package com.qq.reader.module.topiccomment.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.ad.R;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.module.bookstore.qnative.ServerPageCursorLoader;
import com.qq.reader.module.bookstore.qnative.fragment.NativeGeneralRefreshListFragment;
import com.qq.reader.statistics.EventTrackAgent;

public class NativeFragmentOfTopicHotList extends NativeGeneralRefreshListFragment {
    private ImageView backView;
    LottieAnimationView progressBar;

    @Override
    protected void initNextPageBundle(Bundle nextBundle) {
        super.initNextPageBundle(nextBundle);
        final ServerPageCursorLoader pressPage = (ServerPageCursorLoader) this.mHoldPage;
        String tag = pressPage.getCursor();
        if (!TextUtils.isEmpty(tag)) {
            nextBundle.putString("KEY_PAGE_CURSOR", tag);
            nextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        backView = (ImageView) view.findViewById(R.id.profile_header_left_back);
        progressBar = view.findViewById(com.xx.reader.R.id.default_progress);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().finish();
                EventTrackAgent.onClick(v);
            }
        });
    }

	@Override
	public void onResume() {
		LottieUtil.applyLoadingAnimation(getFromActivity(), progressBar);
		super.onResume();
	}
}
