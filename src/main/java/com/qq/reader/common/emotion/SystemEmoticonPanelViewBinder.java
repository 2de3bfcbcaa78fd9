/*
 * Supplies the pages of the system emoticon panel. Every position reports view type 2007, and
 * bindView fills each page's EmoticonLinearLayout from one emoticon list and one shared adapter.
 * The constructor passes 1 and the background type to the parent, then prepares the inherited view
 * pool when it exists. The list and the adapter are created on the first bind, and each later bind
 * points the same adapter at its own page with setPage before refresh. setNightMode only sets a
 * flag and resource ids, so it affects pages bound after the call.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.view.View;

import com.xx.reader.R;

import java.util.List;

public class SystemEmoticonPanelViewBinder extends EmoticonPanelViewBinder {

    private List<EmoticonInfo> emoticonInfos = null;

    private EmoticonLinearLayout.EmoticonAdapter emoticonAdapter;

    private EmoticonCallback callback;
    
    private boolean nightMode = false;

    public SystemEmoticonPanelViewBinder(Context context, EmoticonCallback callback, int bgType) {
        super(context, 1, bgType);
        this.callback = callback;
        if(viewPool != null){
           viewPool.prepare();
        }
    }

    @Override
    protected int getViewType(int position) {
        return 2007;
    }

    @Override
    protected void bindView(View view, int position) {
        if (view == null) {
            return;
        }
        int type = getViewType(position);

        switch (type)//进一步根据不同类型进行绑定
        {
            case 2007: //系统表情
                // getCount is 6, so positions 0 to 5 are bound and any higher position returns
                // with the view untouched.
                if (position >= getCount()) {
                    return;
                }
                if (emoticonInfos == null) {
                    emoticonInfos = SystemEmoticonInfo.getEmoticonList();
                }

                if (emoticonAdapter == null) {
                    emoticonAdapter = new DefaultEmoticonAdapter(2007);
                    emoticonAdapter.setShowDelete(true);
                    emoticonAdapter.setPreviewEnabled(false);
                    emoticonAdapter.setLongClickEnabled(false);

                    // The delete entry carries only the action "delete" and no emoticon data.
                    EmoticonInfo emoticonInfo = new EmoticonInfo();
                    emoticonInfo.action = "delete";
                    emoticonAdapter.setDeleteInfo(emoticonInfo);
                }

                EmoticonLinearLayout emoticonLinearLayout = (EmoticonLinearLayout) view;
                if(nightMode){
                    emoticonLinearLayout.setNightMode();
                }
                emoticonLinearLayout.setCallBack(callback);
                emoticonLinearLayout.setAdapter(emoticonAdapter);
                // Each page is a grid of 3 rows by 7 columns, 21 cells, and the grid is set again
                // on every bind together with the page index.
                emoticonAdapter.setRowsAndColumns(3, 7);
                emoticonAdapter.setPage(position);
                emoticonAdapter.setData(emoticonInfos);

                emoticonAdapter.refresh();

                break;
            default:
                break;
        }
    }

    @Override
    public int getCount() {
        return 6;
    }
    
    public void setNightMode(){
        nightMode = true;
        deleteIconRes = R.drawable.delete_emo_icon;
        backgroundRes = R.drawable.emoticon_normal_background_night;
    }
}
