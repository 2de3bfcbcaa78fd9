/*
 * Gives a DialogFragment the same tracking as the dialog hook. Every onResume picks a page data
 * id, binds a page id to the fragment's root view, marks that view as a page root and registers a
 * HookDialogFragmentData with EventTrackAgent. The layout name comes from onViewCreated.
 * Collection supplies "pdid", then the fragment's collect, then the optional collector from
 * setStatistical.
 */
package com.qq.reader.statistics.hook.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.TagBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.utils.WindowPageUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class HookDialogFragment extends DialogFragment implements IStatistical {

    private IStatistical iStatistical;

    /**
     * Empty until the first onResume; a collection that ran before then would send "" as "pdid".
     */
    private String pageDataId = "";

    private HookDialogFragmentData refStat;

    /**
     * Null until onViewCreated runs; while it is null, generatePageDataId falls back to the root
     * view's structure.
     */
    private String layoutName;

    public HookDialogFragment() {
        refStat = new HookDialogFragmentData(this);
    }

    @Override
    public void collect(DataSet data) {

    }

    private void autoAddPageDid(DataSet dataSet){
        dataSet.put("pdid", pageDataId);
    }

    public void setStatistical(IStatistical statistical) {
        iStatistical = statistical;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the ids are recomputed and rebound each time the fragment
        // resumes.
        bindStatisticData();
        TagBinder.markPageRoot(getView());
        EventTrackAgent.bindStatistical(getView(), refStat);
    }

    private void bindStatisticData() {
        // A fresh set on each call, so no earlier "pdid" carries over.
        PreDataSet preDataSet = new PreDataSet();

        collect(preDataSet);

        if(iStatistical != null){
            iStatistical.collect(preDataSet);
        }

        String currentPageDataId = preDataSet.getValue("pdid");
        String finalPageId = generatePageDataId();
        // Without an explicit "pdid", the id is "generate_" plus the hash of a page id such as
        // "sharefragment#share#".
        if(TextUtils.isEmpty(currentPageDataId)){
            pageDataId = "generate_"+finalPageId.hashCode();
        } else {
            pageDataId = currentPageDataId;
        }

        TagBinder.bindPageId(getView(), finalPageId);
    }

    private class PreDataSet extends DataSet {

        Map<String, String> entries = new HashMap<>();

        @Override
        public void put(String key, String value) {
            entries.put(key, value);
        }

        public String getValue(String key){
            return entries.get(key);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutName = TagBinder.getLayoutName(view);
    }

    /**
     * Both show overloads only delegate to DialogFragment.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Reads the fragment's root view rather than a window decor view. It returns
     * class#layoutName#structure and fills in the structure only when layoutName is empty.
     */
    private String generatePageDataId(){
        StringBuilder stringBuilder = new StringBuilder();
        //1.先尝试自定义的一个标识的名字
        if (TextUtils.isEmpty(layoutName)) {
            final View view = getView();
            if (view != null) {
                WindowPageUtil.appendViewStructure(view, stringBuilder);
            }
        }

        return getClass().getSimpleName().toLowerCase() + "#" + layoutName +"#" +stringBuilder.toString();
    }

    /**
     * Holds the fragment weakly, so the registration on the root view does not keep it alive; once
     * the reference is cleared, collect adds nothing.
     */
    public static class HookDialogFragmentData implements IStatistical {

        private WeakReference<HookDialogFragment> fragmentRef;

        HookDialogFragmentData(HookDialogFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void collect(DataSet data) {
            HookDialogFragment fragment = fragmentRef.get();
            if(fragment != null){
                fragment.autoAddPageDid(data);
                fragment.collect(data);
                if(fragment.iStatistical != null){
                    fragment.iStatistical.collect(data);
                }
            }
        }
    }
}
