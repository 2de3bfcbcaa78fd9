/*
 * A fragment with no UI that starts an activity for a result and forwards that result, with its
 * host activity, to the ITask given in parse. Its lifecycle callbacks report to EventTrackAgent
 * after calling super.
 */
package com.qq.reader.common.imagepicker.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qq.reader.statistics.EventTrackAgent;

public class PluginFragment extends Fragment {
    private ITask itask;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (itask != null){
            itask.onTaskResult(getActivity(), requestCode,resultCode,data);
        }
    }

    /**
     * The task is stored before starting so it is already set when the result arrives. The
     * fragment must be attached by then, which FragmentHelper ensures with commitNow.
     */
    public void parse(Intent intent,int code,ITask task){
        itask = task;
        startActivityForResult(intent,code);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventTrackAgent.trackFragmentDestroy(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        EventTrackAgent.trackObjectVisibility(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTrackAgent.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTrackAgent.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventTrackAgent.trackFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        EventTrackAgent.trackObjectVisible(this, isVisibleToUser);
    }
}
