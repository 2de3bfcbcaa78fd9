/*
 * Backs a topic-picking list screen. The back control closes the hosting activity. A doFunction
 * call with function_type 0 ends the activity, returning either the chosen topic bundle as an OK
 * result or a cancelled result. Paging is switched off, so the list is handled as a single page.
 */
package com.qq.reader.module.topiccomment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.fragment.NativeGeneralRefreshListFragment;
import com.qq.reader.statistics.EventTrackAgent;

public class NativeFragmentOfTopicSelect extends NativeGeneralRefreshListFragment
{
    @Override
    protected void initViews(View parentView)
    {
        super.initViews(parentView);
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The fragment may already be detached, so getActivity can return null; the click
                // is still tracked in either case.
                if (getActivity() != null)
                {
                    getActivity().finish();
                }

                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public void doFunction(Bundle b)
    {
        // Only function type 0 is handled; a null bundle or any other type is ignored and the
        // screen stays open.
        if (b != null && b.getInt("function_type") == 0)
        {
            String topicName = b.getString("aggtopicName");
            Activity activity = getActivity();
            if (activity != null)
            {
                if (!TextUtils.isEmpty(topicName))
                {
                    Intent data = new Intent();
                    // The entry flag is copied into the same bundle that goes back as the result,
                    // defaulting to false when there are no entry arguments, so the receiver gets
                    // it together with the topic name.
                    b.putBoolean("topic_replace_near_char_flag", mEnterBundle != null && mEnterBundle.getBoolean("topic_replace_near_char_flag", false));
                    data.putExtra("data", b);
                    activity.setResult(Activity.RESULT_OK, data);
                }
                else
                {
                    activity.setResult(Activity.RESULT_CANCELED);
                }
                // Finishing runs on both branches, so an empty or missing topic name still closes
                // the screen, with RESULT_CANCELED.
                activity.finish();
            }
        }

    }

    @Override
    public boolean supportPagination()
    {
        return false;
    }
}
