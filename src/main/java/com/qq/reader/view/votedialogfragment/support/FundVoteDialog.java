/*
 * Shows a dialog with a two-row, horizontally scrolling grid of six gifts and a confirm popup that
 * appears beside the tapped cell. The constructor sets up the dialog, then the adapter, the grid
 * and the popup views, in that order, since the grid takes the adapter and the handlers later read
 * the popup fields. Tapping a cell selects it directly when logged in, otherwise after a login
 * step; selecting positions the popup and binds the gift to it. Tapping the popup dismisses the
 * dialog and passes the gift price to the listener, gated by younger mode, while touches on the
 * grid or the root hide the popup.
 */
package com.qq.reader.view.votedialogfragment.support;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.utils.IReturnYoungerModeCallback;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.recyclerview.BaseRecyclerAdapter;
import com.qq.reader.view.recyclerview.BaseRecyclerViewHolder;
import com.qq.reader.view.recyclerview.IBindViewHolder;
import com.qq.reader.view.votedialogfragment.SpaceItemDecoration;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class FundVoteDialog extends BaseDialog {

    /**
     * The two arrays are parallel: index i gives the name and price of gift i, and buildItems
     * reads indexes 0 to 5, so both must hold at least six entries.
     */
    private static String[] giftNames = {"玫瑰", "告白气球", "能量鼓", "码字神器", "小心心", "爱的味道"};
    private static int[] giftPrices = {100, 15000, 588, 50000, 1666, 100000};

    private BaseRecyclerAdapter adapter;
    private View confirmLayout;
    private TextView nameView;
    private TextView priceView;
    private ImageView giftImage;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private IFundVoteListener listener;

    public FundVoteDialog(Activity activity) {
        // initDialog runs only when no dialog exists yet; the init methods that follow all call
        // dialog.findViewById and rely on it being set.
        if (dialog == null) {
            initDialog(activity, null, getLayoutId(), 1, true);
        }
        initAdapter();
        initRecyclerView();
        initViews();
        getNightModeUtil().setEnabled(false);
    }

    @Override
    public void show() {
        // Showing a dialog over a finishing activity can fail with a window token error, so the
        // call is dropped in that case.
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        super.show();
    }

    // Anchors the confirm popup next to the grid cell of the given position
    private void positionConfirmLayout(int position) {
        if (recyclerView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup alignment mirrors the cell alignment in bindView: each pair of positions
            // shares a column, with the even one on top and the odd one below. For example,
            // position 3 gives 3 % 6 = 3, so the popup sits at the bottom, centered horizontally,
            // while position 4 goes to the top right.
            switch (position % 6) {
                case 0:
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 1:
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case 2:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case 3:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case 4:
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 5:
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
            }
            // Fresh params replace the previous selection's rules, so an earlier alignment does
            // not linger.
            confirmLayout.setLayoutParams(params);
        }
    }

    private void bindConfirmView(final FundDialogItemBean item) {
        giftImage.setImageResource(item.getIconResId());
        nameView.setText(item.getName());
        priceView.setText(item.getPrice() + ReaderApplication
                .getApplicationImp().getResources().getString(R.string.bookcoin_unit));
        // The listener is replaced on each bind, so a click always acts on the most recently
        // selected item.
        confirmLayout.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The popup is hidden and the dialog dismissed before the price is reported,
                // whichever branch follows.
                confirmLayout.setVisibility(View.GONE);
                dialog.dismiss();
                // In younger mode the price reaches the listener only when the blocked-feature
                // dialog reports result 0; any other result drops the selection.
                if (YoungerModeUtil.isYoungerModeOn()) {
                    YoungerModeUtil.showFeatureBlockedDialog(getActivity(),
                            new IReturnYoungerModeCallback() {
                                @Override
                                public void onResult(int result) {
                                    if (result == 0) {
                                        if (listener != null) {
                                            listener.onGiftSelected(item.getPrice());
                                        }
                                    }
                                }
                            });

                } else {
                    if (listener != null) {
                        listener.onGiftSelected(item.getPrice());
                    }
                }
            }
        });
        // Made visible only after the image, texts and click handler are in place.
        confirmLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a fresh list of six items from the parallel arrays on every call, so the adapter and
     * selectItem each hold their own list with matching content.
     */
    private List<FundDialogItemBean> buildItems() {
        List<FundDialogItemBean> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            FundDialogItemBean item = new FundDialogItemBean();
            item.setName(giftNames[i]);
            item.setPrice(giftPrices[i]);
            list.add(item);
        }
        return list;
    }

    protected void initViews() {
        // A tap anywhere on the root hides an open popup, acting as a tap outside it, and is
        // logged for statistics.
        dialog.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmLayout.getVisibility() == View.VISIBLE) {
                    confirmLayout.setVisibility(View.GONE);
                }
                EventTrackAgent.onClick(v);
            }
        });
        // The popup and its child views are looked up once here and reused by every later bind.
        confirmLayout = dialog.findViewById(R.id.ll_confirm_layout_container);
        giftImage = confirmLayout.findViewById(R.id.img_gift);
        priceView = confirmLayout.findViewById(R.id.tv_price);
        nameView = confirmLayout.findViewById(R.id.tv_name);
    }

    protected int getLayoutId() {
        return R.layout.fund_vote_dialog_layout;
    }

    protected void initAdapter() {
        adapter = new BaseRecyclerAdapter<>(ReaderApplication.getApplicationImp(),
                R.layout.fund_vote_dailog_item,
                new IBindViewHolder<FundDialogItemBean>() {
                    @Override
                    public void bindView(BaseRecyclerViewHolder viewHolder,
                            final FundDialogItemBean item, final int position) {
                        final LinearLayout layout = (LinearLayout) viewHolder
                                .getView(R.id.ll_layout_recycleritem_points);
                        final RelativeLayout iconLayout = (RelativeLayout) viewHolder
                                .getView(R.id.ll_icon_recycleritem_points);
                        final ImageView iconView = (ImageView) viewHolder
                                .getView(R.id.iv_icon_recycleritem_points);
                        TextView nameTextView = (TextView) viewHolder
                                .getView(R.id.tv_name_recycleritem_points);
                        TextView countTextView = (TextView) viewHolder
                                .getView(R.id.tv_count_recycleritem_points);
                        // Each cell takes a third of the screen width, so three columns fill the
                        // screen; on a 1080 px wide screen a cell is 360 px wide.
                        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout
                                .getLayoutParams();
                        layoutParams.width = dm.widthPixels / 3;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layout.setLayoutParams(layoutParams);

                        ViewGroup.LayoutParams pp = iconLayout.getLayoutParams();
                        // The icon container and the icon are both fixed at 100 by 57 dp,
                        // converted to pixels, whatever the layout file sets.
                        pp.width = YWCommonUtil.dpToPx(100.0F);
                        pp.height = YWCommonUtil.dpToPx(57.0F);
                        iconLayout.setLayoutParams(pp);

                        ViewGroup.LayoutParams ppp = iconView.getLayoutParams();
                        ppp.width = YWCommonUtil.dpToPx(100.0F);
                        ppp.height = YWCommonUtil.dpToPx(57.0F);
                        iconView.setLayoutParams(ppp);

                        // Positions 0 and 1 hug the left with 16 dp padding, 2 and 3 are centered,
                        // and 4 and 5 hug the right with 16 dp padding, matching where
                        // positionConfirmLayout puts the popup.
                        switch (position % 6) {
                            case 0:
                            case 1:
                                layout.setGravity(Gravity.LEFT);
                                layout.setPadding(YWCommonUtil.dpToPx(16.0F), 0, 0, 0);
                                break;
                            case 2:
                            case 3:
                                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                                layout.setPadding(0, 0, 0, 0);
                                break;
                            case 4:
                            case 5:
                                layout.setGravity(Gravity.RIGHT);
                                layout.setPadding(0, 0, YWCommonUtil.dpToPx(16.0F), 0);
                                break;
                        }
                        // Pressed-state highlight for the gift cell
                        iconLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Returning false leaves the touch unconsumed, so the click
                                // listener below still fires; CANCEL also clears the highlight, so
                                // a scroll does not leave the cell gray.
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    iconLayout.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.xx.pay.R.color.common_color_gray100));
                                    iconLayout.invalidate();
                                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                    iconLayout.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.xx.pay.R.color.transparent));
                                    iconLayout.invalidate();
                                }
                                return false;
                            }
                        });
                        iconLayout.setClickable(true);
                        iconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Logged-in users see the popup at once; others go through login
                                // first, and the selection happens only if login succeeds.
                                if (LoginManager.isLogin()) {
                                    selectItem(position);
                                } else {
                                    loginAndSelect(position);
                                }
                                EventTrackAgent.onClick(view);
                            }
                        });
                        iconView.setImageResource(item.getIconResId());
                        nameTextView.setText(item.getName());
                        countTextView.setText(item.getPrice() + ReaderApplication
                                .getApplicationImp().getResources()
                                .getString(R.string.bookcoin_unit));
                    }

                    @Override
                    public void onViewCreated(View view, int type) {

                    }
                });
        // The data is set once the adapter exists and before initRecyclerView attaches it.
        adapter.setData(buildItems());
    }

    protected void initRecyclerView() {
        recyclerView = dialog.findViewById(R.id.fund_dialog_recyclerview);
        recyclerView.setAdapter(adapter);
        // Two spans with horizontal orientation give two rows that scroll sideways, so items fill
        // column by column: 0 and 1 in the first column, 2 and 3 in the next.
        layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // An item spacing of 9 dp, converted to pixels, is passed to SpaceItemDecoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(YWCommonUtil.dpToPx(9.0F), 0));
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the grid, including the start of a scroll, hides an open popup;
                // returning false lets the grid still scroll.
                if (confirmLayout != null && confirmLayout.isShown()) {
                    confirmLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    protected void loginAndSelect(final int position) {
        // Does nothing without an activity; the casts below require the activity to be a
        // ReaderBaseActivity.
        if (this.getActivity() == null) {
            return;
        }
        // The task is stored on the activity before startLogin is called.
        ILoginNextTask next = new ILoginNextTask() {
            @Override
            public void onNextStep(int stepResult) {
                // A step result of 1 selects the tapped gift; any other result leaves the dialog
                // without a popup.
                if (stepResult == 1) {
                    selectItem(position);
                }
            }
        };
        ((ReaderBaseActivity) this.getActivity()).mLoginNextTask = next;
        ((ReaderBaseActivity) this.getActivity()).startLogin();
    }


    public void setListener(IFundVoteListener listener) {
        this.listener = listener;
    }

    /**
     * The position must be 0 to 5, since it indexes a fresh six-item list; the popup is placed
     * first, then bound and shown.
     */
    public void selectItem(int position) {
        if (confirmLayout != null) {
            positionConfirmLayout(position);
            FundDialogItemBean item = buildItems().get(position);
            if (item != null) {
                bindConfirmView(item);
            }
        }
    }

    public interface IFundVoteListener {

        /**
         * Receives the selected gift's price, the same integer the cells show with the coin unit.
         */
        void onGiftSelected(int price);

    }

}
