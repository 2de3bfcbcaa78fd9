/*
 * Gives a Dialog event-tracking tags for the window it shows. setContentView records a layout
 * name. show() then calls bindStatisticData, which picks a page data id and binds a page id to the
 * content view, and registers a HookDialogData with EventTrackAgent. Each later collection pulls
 * "pdid", then this dialog's collect, then the optional collector from setStatistical. The dialog
 * keeps the platform dismiss callback for itself and forwards each dismissal to the listener given
 * to setOnDismissListener.
 */
package com.qq.reader.statistics.hook.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.TagBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.utils.WindowPageUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class HookDialog extends Dialog implements IStatistical , DialogInterface.OnDismissListener{

    /**
     * Scratch set reused by every bind; its map is cleared first, so a "pdid" from an earlier
     * show() cannot decide the new page data id.
     */
    private PreDataSet preDataSet;

    private View mContentView;

    /**
     * Starts empty, so a dialog whose content was never set falls back to the decor view structure
     * in generatePageDataId.
     */
    private String layoutName = "";

    private IStatistical iStatistical;

    private String pageDataId;

    /**
     * Caller's listener. The platform listener slot already holds this dialog, registered in
     * init().
     */
    private DialogInterface.OnDismissListener dismissListener;

    private HookDialogData refStat;

    public HookDialog(Context context) {
        super(context);
        init();
    }

    private void autoAddPageDid(DataSet dataSet){
        dataSet.put("pdid", pageDataId);
    }

    /**
     * Builds "<lowercased simple class name>#<layoutName>#<structure>", and appends the decor view
     * structure only when layoutName is empty. For a subclass ShareDialog with layoutName "share"
     * the result is "sharedialog#share#".
     */
    private String generatePageDataId(){
        StringBuilder stringBuilder = new StringBuilder();
        //1.先尝试自定义的一个标识的名字
        if (TextUtils.isEmpty(layoutName)) {
                final Window window = getWindow();
                if (window != null) {
                    WindowPageUtil.appendViewStructure(window.getDecorView(), stringBuilder);
                }
            }

            return getClass().getSimpleName().toLowerCase() + "#" + layoutName +"#" +stringBuilder.toString();
    }

    private String getPageId() {
       return  generatePageDataId();
    }

    /**
     * Asks WindowPageUtil for the content view of this dialog and replaces whatever setContentView
     * stored.
     */
    private void bindContentView(View view){
        mContentView =  WindowPageUtil.findContentView(this);
    }

    private void init(){
        refStat = new HookDialogData(this);
        preDataSet = new PreDataSet();
        // Sends platform dismiss events to onDismiss. For that reason setOnDismissListener is
        // overridden to store the caller's listener rather than replace this one.
        super.setOnDismissListener(this);
    }

    protected void bindStatisticData() {
        final Window window = getWindow();
        if (window != null) {
            bindContentView(window.getDecorView());
        }

        preDataSet.entries.clear();

        // Only collect and the optional collector are asked here, without autoAddPageDid, so
        // "pdid" is present only when one of them supplies it explicitly.
        collect(preDataSet);

        if(iStatistical != null){
            iStatistical.collect(preDataSet);
        }

        String currentPageDataId = preDataSet.getValue("pdid");
        String finalPageId = getPageId();
        // With no explicit id, one is derived from the page id, e.g. "generate_" followed by
        // "sharedialog#share#".hashCode(). The hash can be negative, which puts a minus sign after
        // the underscore.
        if(TextUtils.isEmpty(currentPageDataId)){
            pageDataId = "generate_"+finalPageId.hashCode();
        } else {
            pageDataId = currentPageDataId;
        }

        TagBinder.bindPageId(mContentView, finalPageId);
    }

    public void setStatistical(@Nullable IStatistical iStatistical) {
        this.iStatistical = iStatistical;
    }

    @Override
    public void collect(DataSet data) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(dismissListener!=null){
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * A custom layout name tagged on the view wins; otherwise the name TagBinder derives from the
     * view is used.
     */
    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        mContentView = view;
      String name =  TagBinder.getCustomLayoutName(view, false);
        if(TextUtils.isEmpty(name)){
            layoutName = TagBinder.getLayoutName(view);
        } else {
            layoutName = name;
        }
    }


    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public HookDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Resources resources = getContext().getResources();
        if (resources != null) {
            layoutName = resources.getResourceName(layoutResID);
        }
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        mContentView = view;
        String name =  TagBinder.getCustomLayoutName(view,false);
        if(TextUtils.isEmpty(name)){
            layoutName = TagBinder.getLayoutName(view);
        } else {
            layoutName = name;
        }
    }

    @Override
    public void show() {
        try {
            // Binding runs after super.show(). The whole sequence sits inside the try, so an
            // exception from showing or tagging is printed rather than thrown to the caller.
            super.show();
            bindStatisticData();
            TagBinder.markPageRoot(mContentView);
            EventTrackAgent.bindStatistical(mContentView, refStat);

        } catch (Exception e){
            e.printStackTrace();
        }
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

    /**
     * Collector handed to EventTrackAgent. It holds the dialog weakly, so the registration on the
     * tracked view does not keep a discarded dialog reachable, and collect adds nothing once the
     * reference is cleared.
     */
    public static class HookDialogData implements IStatistical {

        private WeakReference<HookDialog> dialogRef;

        HookDialogData(HookDialog dialog){
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void collect(DataSet data) {
            HookDialog dialog = dialogRef.get();
            if(dialog != null){
                // Order: the chosen page data id first, then the dialog's own data, then the
                // external collector.
                dialog.autoAddPageDid(data);
                dialog.collect(data);
                if(dialog.iStatistical != null){
                    dialog.iStatistical.collect(data);
                }
            }
        }
    }
}
