/*
 * Holds the data shown by the monthly savings dialog and turns it into a shareable image request.
 * getOrigin maps the level and subscription flag to an origin code, which the click and show
 * listeners attach to their stats events. showShareDialog packs the fields into MonthlySaveData
 * and passes it to the share client taken from the router. SaveMonthAdapter and SaveMonthVH render
 * the savings rows, each with a label, a price prefixed by a yuan sign and a dot-joined list of
 * items.
 */
package com.qq.reader.module.bookstore.charge.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.share.monthly.MonthlySaveData;
import com.qq.reader.share.monthly.SaveMonthBean;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.ShareRequestForMonthlySave;
import com.qq.reader.view.BaseDialog;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.router.YWRouter;

import java.util.List;

public class MonthlySaveDialog extends BaseDialog{
    String title;
    String subtitle;
    String avatarUrl;
    String userName;
    boolean isSubscribed;
    /**
     * Zero or below sends the listeners down the close path; any positive value sends them down
     * the share path.
     */
    int level;
    List<SaveMonthBean> saveMonthList;

    /**
     * For example, level 0 with isSubscribed false gives "2" and level 0 with isSubscribed true
     * gives "1". Level 1 gives "3", level 2 or 3 gives "4", and level 4 or more falls through to
     * "1".
     */
    final String getOrigin(){
        String from = "1";
        if(level<=0){
            from = isSubscribed?"1":"2";
        }else if(level == 1){
            from = "3";
        }else if(level == 2 || level==3){
            from = "4";
        }else{
            from = "1";
        }
        return from;
    }

    /**
     * The fields go into differently named slots of MonthlySaveData: the avatar URL into title,
     * the title into shareText, the share URL into bookName, the formatted user name into nickName
     * and the subtitle into userName. CaptureShareMonthlySaveView.bindData reads them back from
     * the same slots, so both sides must change together.
     */
    final void showShareDialog(){
        MonthlySaveData monthlySaveData = new MonthlySaveData();
        monthlySaveData.setMonthCount(level);
        monthlySaveData.setTitle(avatarUrl);
        monthlySaveData.setShareText(title);
        monthlySaveData.setBookName(OldServerUrl.MonthAreaUrl.MONTHLY_SAVE_SHARE_URL);
        // The user name fills the format argument of the localized share description.
        monthlySaveData.setNickName(ReaderApplication.getApplicationImp()
                .getString(R.string.monthly_vip_share_desc_text, userName));
        monthlySaveData.setUserName(subtitle);
        monthlySaveData.setMonths(saveMonthList);
        ShareRequestForMonthlySave sr = new ShareRequestForMonthlySave(getContext());
        sr.setMonthlyData(monthlySaveData);
        // The provider comes from YWRouter, and createShareDialog is given this dialog's activity
        // as its host.
        IShareClientApi shareClient = YWRouter.getProvider(IShareClientApi.class);
        shareClient.createShareDialog(getActivity(), sr).show();
    }
    /**
     * The dialog, context and beans fields must be set before the RecyclerView asks for rows. The
     * context is used for inflating, and the dialog supplies the enclosing instance that the inner
     * SaveMonthVH needs.
     */
    private class SaveMonthAdapter extends RecyclerView.Adapter<SaveMonthVH>{

        MonthlySaveDialog dialog;
        Context context;
        List<SaveMonthBean> beans;

        @Override
        public void onBindViewHolder(@NonNull SaveMonthVH holder, int position) {
            SaveMonthBean saveMonthBean = beans.get(position);
            holder.titleView.setText(saveMonthBean.getLabel());
            holder.priceView.setText("￥"+saveMonthBean.getValue());
            // Items are joined with a middle dot, so ["a","b"] becomes "a·b". Because holders are
            // recycled, both branches set descView's visibility explicitly.
            if(saveMonthBean.getItems() !=null && !saveMonthBean.getItems().isEmpty()){
                StringBuilder builder = new StringBuilder();
                for(int i=0;i<saveMonthBean.getItems().size();i++){
                    builder.append(saveMonthBean.getItems().get(i));
                    builder.append("·");
                }

                // The list is non-empty here, so the builder ends with at least one dot, and this
                // removes only that trailing separator.
                builder.deleteCharAt(builder.length()-1);
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(builder.toString());
            }else{
                holder.descView.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public SaveMonthVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.monthly_save_dialog_item_layout,parent,false);
            // SaveMonthVH is an inner class, so it needs an outer MonthlySaveDialog instance to be
            // constructed.
            return dialog.new SaveMonthVH(contentView);
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows rather than an exception.
            return beans==null?0:beans.size();
        }
    }

    /**
     * Looks up the three row text views once, so that binding does not repeat findViewById.
     */
    private class SaveMonthVH extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView priceView;
        TextView descView;
        public SaveMonthVH(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            priceView = itemView.findViewById(R.id.item_price);
            descView = itemView.findViewById(R.id.item_desc);
        }
    }
}
