/*
 * Runs a reward dialog for a book list: showing it fetches the list's reward info, parses the
 * reply into a BookListReward model, and fills the covers, recent-giver avatars, three reward
 * tiers and the total count on the UI thread. Tapping a tier works only after a successful load,
 * and then goes through login and the younger-mode check before the reward request is sent with
 * that tier's num. The reply code chooses a toast, a charge prompt for -202, or dismissal, and an
 * optional OnRewardListener hears either success with the tier's chickens or failure. Network
 * callbacks reach the views only through the activity's runOnUiThread or a view post.
 */
package com.qq.reader.module.booklist.detail.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.Debug;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.charge.IChargeNextTask;
import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.readertask.protocol.BookListGetRewardMsgTask;
import com.qq.reader.common.readertask.protocol.BookListToRewardTask;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.utils.IReturnYoungerModeCallback;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListRewardDialog extends BaseDialog implements View.OnClickListener{
    /**
     * The book list sent with both the info request and the reward request. It is assigned only
     * inside the constructor's dialog == null branch, so otherwise it stays 0.
     */
    private long bookListId = 0;
    private LinearLayout avatarContainer;
    private ImageView bookCover1;
    private ImageView bookCover2;
    private ImageView bookCover3;

    private TextView chickenCountView;

    /**
     * The three tier views map to rewardList indexes 0, 1 and 2 in both updateViews and onClick.
     * The amounts they display come from the server, not from the numbers in their names.
     */
    private ImageView rewardIcon10;
    private ImageView rewardIcon100;
    private ImageView rewardIcon233;

    private TextView rewardCount10;
    private TextView rewardCount100;
    private TextView rewardCount233;

    /**
     * Optional, and every callback path checks it for null before calling it.
     */
    private OnRewardListener rewardListener;

    /**
     * Created once and never replaced, so each load overwrites its fields in place. A list that
     * the new reply omits, or sends with the wrong length, keeps its previous value.
     */
    private BookListReward rewardData = new BookListReward();

    /**
     * False from the start of each loadRewardData until a code 0 reply arrives. onRewardItemClick
     * ignores taps while it is false, so taps during a reload or after a failed load do nothing.
     */
    private boolean rewardLoaded = false;

    public BookListRewardDialog(Activity activity, long bookListId){
        super();
        // All setup runs only when the base class holds no dialog yet. initViews must run after
        // initDialog because it looks up views in the inflated dialog.
        if(dialog == null){
            setEnableNightMask(false);
            initDialog(activity, null, R.layout.dialog_booklist_detail_reward, 1, true);
            initViews();
            this.bookListId = bookListId;
        }
    }

    /**
     * Parsed reward state. covers holds three cover URLs in server order, lastRewardUsers holds
     * the recent givers and rewardList holds the three tiers. In each tier, chickens is the count
     * reported to the listener, and num is the value the request sends and the labels show as 书币.
     */
    public class BookListReward{

        class User{
            String icon;
            long uin;
            long authorId;
            String nickName;
        }

        class Reward{
            int chickens;
            String img;
            int num;
        }

        List<String> covers;
        long chickenCount;
        List<User> lastRewardUsers;
        List<Reward> rewardList;
    }

    /**
     * Title from the last parsed reply, shown later in the charge prompt. It stays null until a
     * load succeeds.
     */
    String bookListTitle;
    /**
     * Called only for code 0 replies. It reads covers and rewardList from the top level and the
     * count and avatars from a rewardInfo object, which is dereferenced directly and so is
     * expected in the reply. It then hands updateViews to the UI thread.
     */
    private void parseRewardInfo(JSONObject jsonObject){
        JSONArray bookCoverInfoArr = jsonObject.optJSONArray("bookCoverInfo");
        // Covers are replaced only when exactly three entries arrive, one for each cover view.
        // Each entry's type chooses the URL builder in getCoverUrl.
        if (bookCoverInfoArr != null && bookCoverInfoArr.length() == 3) {
            List<String> covers = new ArrayList<>();
            for (int j = 0; j < bookCoverInfoArr.length(); j++) {
                JSONObject bookCover = bookCoverInfoArr.optJSONObject(j);
                long bid = bookCover.optLong("bid");
                int type = bookCover.optInt("type");
                covers.add(getCoverUrl(bid, type));
            }
            rewardData.covers = covers;
        }

        //解析打赏信息
        JSONObject rewardInfo = jsonObject.optJSONObject("rewardInfo");
        rewardData.chickenCount = rewardInfo.optLong("chickenCount");

        //解析头像信息
        JSONArray avatarArr = rewardInfo.optJSONArray("lastRewardUsers");
        // An absent or empty array leaves the previous avatar list in place.
        if(avatarArr != null && avatarArr.length() > 0){
            List<BookListReward.User> userArrayList = new ArrayList<>();
            for(int i = 0; i < avatarArr.length(); i++){
                JSONObject avatar = avatarArr.optJSONObject(i);
                BookListReward.User user = rewardData.new User();
                user.icon = avatar.optString("icon");
                user.uin = avatar.optLong("uin");
                // A missing authorId defaults to 0, which addAvatar treats as having no author
                // page.
                user.authorId = avatar.optLong("authorId", 0);
                user.nickName = avatar.optString("nickName");
                userArrayList.add(user);
            }
            rewardData.lastRewardUsers = userArrayList;
        }

        //解析打赏档位信息
        JSONArray rewardsArr = jsonObject.optJSONArray("rewardList");
        // As with covers, tiers are replaced only for exactly three entries, one per tier button.
        if (rewardsArr != null && rewardsArr.length() == 3) {
            List<BookListReward.Reward> rewardList = new ArrayList<>();
            for (int k = 0; k < rewardsArr.length(); k++) {
                JSONObject reward = rewardsArr.optJSONObject(k);
                BookListReward.Reward rewardData1 = rewardData.new Reward();
                rewardData1.chickens = reward.optInt("chickens");
                rewardData1.img = reward.optString("img");
                rewardData1.num = reward.optInt("num");
                rewardList.add(rewardData1);
            }
            rewardData.rewardList = rewardList;
        }
        bookListTitle = jsonObject.optString("bsTitle");
        jsonObject.optString("qurl");

        if(getActivity() == null){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The finishing check runs inside the Runnable because the activity can start
                // finishing between posting the Runnable and running it.
                if(getActivity().isFinishing()){
                    return;
                }

                updateViews();
            }
        });
    }

    /**
     * Offered after a -202 reply. The prompt is built here, but it is created, shown and filled on
     * the UI thread. Its positive button registers an empty IChargeNextTask on the host activity
     * before JSPay starts the charge.
     */
    private void showChargeDialog(final BookListReward.Reward reward){
        View view  = View.inflate(ReaderApplication.getApplicationImp(), R.layout.booklist_reward_charge_dialog_content_view, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle("提示");
        builder.setPositiveButton("余额不足，充值并送出鸡腿",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IChargeNextTask chargeDlg = new IChargeNextTask() {
                        };
                        ((ReaderBaseActivity) getActivity())
                                .setChargeNextTask(chargeDlg);
                        JSPay jsPay = new JSPay(getActivity());
                        jsPay.startCharge(getActivity(), 0, "", "10");

                        EventTrackAgent.trackDialogButtonClick(dialog, which);
                    }
                });

        // The builder is configured before this check, so if the activity is gone the prompt is
        // simply dropped without being shown.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dig = builder.create();
                dig.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.buy_book_dialog_confirm_bg);
                if(getActivity() != null && !getActivity().isFinishing()){
                    dig.show();
                }
                TextView tvBookName = (TextView) dig.findViewById(R.id.tv_bookname);
                tvBookName.setText(EmoUtils.parseEmo(getContext(),
                        bookListTitle,
                        tvBookName.getTextSize(), 1,
                        3));

                TextView tvRewardCount = (TextView) dig.findViewById(R.id.tv_reward_count);
                // For a tier with chickens 10 and num 100, this reads 价格：鸡腿10个（100书币）.
                tvRewardCount.setText("价格：鸡腿" + reward.chickens + "个（" + reward.num + "书币）");
                final TextView tvUserBalance = (TextView) dig.findViewById(R.id.tv_user_balance);
                // The balance is fetched separately. On success the text is posted through the
                // TextView so the update runs on its UI thread, and on failure the balance line is
                // left as it is.
                QueryUserBalanceTask queryUserBalance = new QueryUserBalanceTask(
                        new QueryUserBalanceTask.UserBalanceResultListner() {
                            public void onFailed() {
                            }

                            public void onSuccess(final UserBalance userBalance) {
                                //设置用户当前余额
                                tvUserBalance.post(new Runnable() {
                                    public void run() {
                                        tvUserBalance.setText("余额：" + userBalance.balance + "书币");
                                    }
                                });
                            }

                        },  "",
                        0);
                ReaderTaskHandler.getInstance().addTask(queryUserBalance);
            }
        });
    }

    private void rewardIfAllowed(final BookListReward.Reward reward) {
        // With younger mode on, the request goes out only if the blocking dialog's callback
        // reports status 0; any other status drops the tap.
        if (YoungerModeUtil.isYoungerModeOn()) {
            YoungerModeUtil.showFeatureBlockedDialog(getActivity(), new IReturnYoungerModeCallback() {
                @Override
                public void onResult(int status) {
                    if (status == 0) {
                        sendRewardRequest(reward);
                    }
                }
            });
        } else {
            sendRewardRequest(reward);
        }
    }

    private void onRewardItemClick(int rewardIndex) {
        // The stat is sent before the guards, so it also counts taps that are ignored because data
        // isn't loaded yet.
        RDM.stat("event_Z168",null,getActivity());
        if(rewardLoaded == false){
            return;
        }
        List<BookListReward.Reward> rewardList = rewardData.rewardList;
        // The index 0, 1 or 2 comes from onClick; a missing or shorter list makes the tap a no-op.
        if(rewardList == null || rewardList.size() <= rewardIndex){
            return;
        }
        final BookListReward.Reward reward = rewardData.rewardList.get(rewardIndex);

        if(LoginManager.isLogin()){
            rewardIfAllowed(reward);
        }else{
            ReaderBaseActivity baseActivity = (ReaderBaseActivity) getActivity();
            if(baseActivity == null){
                return;
            }
            baseActivity.startLogin();
            // The next task is registered after login starts. Only loginResult 1 continues to the
            // reward, using the tier captured at tap time.
            baseActivity.setLoginNextTask(new ILoginNextTask() {
                public void onNextStep(int loginResult) {
                    if(loginResult == 1) {
                        rewardIfAllowed(reward);
                    }
                }
            });
        }
    }

    /**
     * Appends one 28dp round avatar with an 8dp right gap to avatarContainer. Tapping it opens the
     * author page only when authorId is non-zero, while both tracking calls fire on every tap.
     */
    private void addAvatar(final BookListReward.User item){

        final String avatarUrl = item.icon;
        final String userId = String.valueOf(item.uin);

        final int round = YWCommonUtil.dpToPx(28);
        UserCircleImageView iv = new UserCircleImageView(getContext(), null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(round, round);
        params.rightMargin = YWCommonUtil.dpToPx(8f);
        iv.setLayoutParams(params);
        YWImageLoader.loadImage(iv,
                avatarUrl,
                YWImageOptionUtil.getInstance().userIconCircleConfig());
        avatarContainer.addView(iv);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.authorId != 0){
                    JumpActivityUtil.goAuthorPage(getActivity()
                            , String.valueOf(item.authorId)
                            , item.nickName
                            , item.icon
                            , null
                    );
                }
                RDM.stat("event_Z169", null, getActivity());
                EventTrackAgent.onClick(v);
            }
        };
        iv.setOnClickListener(clickListener);
    }

    private void updateViews(){
        if(rewardData == null){
            return;
        }
        List<String> covers = rewardData.covers;
        // covers.get(2) goes to bookCover1 and covers.get(0) goes to bookCover3, so the views show
        // the server order reversed.
        if(covers != null && covers.size() >= 3){
            YWImageLoader.loadImage(bookCover1,
                    covers.get(2),
                    YWImageOptionUtil.getInstance().defaultConfig());
            YWImageLoader.loadImage(bookCover2,
                    covers.get(1),
                    YWImageOptionUtil.getInstance().defaultConfig());
            YWImageLoader.loadImage(bookCover3,
                    covers.get(0),
                    YWImageOptionUtil.getInstance().defaultConfig());
        }

        List<BookListReward.User> userList = rewardData.lastRewardUsers;
        // A null list keeps the current avatars. A non-null list clears the container first, so
        // repeated loads don't pile up avatars.
        if(userList != null) {
            avatarContainer.removeAllViews();
            for(int i = 0; i < userList.size(); i++){
                BookListReward.User user = userList.get(i);
                addAvatar(user);
            }
        }

        //打赏档位
        List<BookListReward.Reward> list = rewardData.rewardList;
        // Tier i's img and num fill the icon and label at index i; for example, num 233 gives the
        // label 233书币.
        if(list != null && list.size()==3){
            YWImageLoader.loadImage(rewardIcon10, list.get(0).img, YWImageOptionUtil.getInstance().defaultConfig());
            YWImageLoader.loadImage(rewardIcon100, list.get(1).img, YWImageOptionUtil.getInstance().defaultConfig());
            YWImageLoader.loadImage(rewardIcon233, list.get(2).img, YWImageOptionUtil.getInstance().defaultConfig());
            rewardCount10.setText(list.get(0).num + "书币");
            rewardCount100.setText(list.get(1).num + "书币");
            rewardCount233.setText(list.get(2).num + "书币");
        }

        // Set on every update; it shows 0 when the reply lacks chickenCount, since optLong returns
        // 0 for a missing key.
        chickenCountView.setText("" + rewardData.chickenCount);
    }

    private void showErrorToast(){
        showToast("出错啦，请稍后重试");
    }

    /**
     * Maps the server's cover type to a URL builder: 1 uses UniteCover, 2 builds a size-150 URL by
     * id, and 3 builds a 59x79dp URL. Any other type yields an empty string, which still counts
     * toward the three covers.
     */
    private String getCoverUrl(long bookId, int type) {
        switch (type) {
            case 1:
                return UniteCover.getCoverUrl(bookId);
            case 2:
                return Utility.getCoverUrlById(bookId, false, 150);
            case 3:
                return Utility.getCoverUrlWithSize(bookId, YWCommonUtil.dpToPx(59), YWCommonUtil.dpToPx(79));
            default:
                return "";
        }
    }

    /**
     * Opens the help article in WebBrowserForContents. The URL is HelpDetail.BASE_URL followed by
     * id= and the article id, and a different id is used in test mode.
     */
    private void openHelpPage(){
        int bookId = 1313;
        if(Debug.isTestMode()){
            bookId = 1130;  // 线上书单帮助id:1313
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebBrowserForContents.class);
        intent.setFlags(131072);
        intent.putExtra("com.xx.reader.WebContent", OldServerUrl.HelpDetail.BASE_URL +"id="+bookId);
        getActivity().startActivity(intent);
    }

    /**
     * Sends the tier's num for bookListId. The listener hears success only for code 0; every other
     * code, a parse failure or a connection error reports onRewardFailed.
     */
    private void sendRewardRequest(final BookListReward.Reward reward){
        BookListToRewardTask rewardTask = new BookListToRewardTask(bookListId, reward.num, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exception) {
                showNetworkError();
                if(rewardListener != null){
                    rewardListener.onRewardFailed();
                }
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String input, long timemillis) {
                try {
                    JSONObject jsonObject = new JSONObject(input);
                    int code = jsonObject.optInt("code");
                    // Codes 0 and -202 dismiss the reward dialog. Codes -201, -301 and -302 keep
                    // it open with a specific toast, and any unknown code shows the generic error.
                    if(code == 0){
                        dismiss();
                        showToast("已收到鸡腿，感谢支持");
                    }else if(code == -202){
                        dismiss();
                        // For -202 the reward is offered again through the charge prompt, yet the
                        // listener below still gets onRewardFailed because the code isn't 0.
                        showChargeDialog(reward);
                    }else if(code == -201){
                        showToast("你已被封禁，如有疑问请联系客服");
                    }else if(code == -301){
                        showToast("同1书单每天只能赠送1次");
                    }else if(code == -302){
                        showToast("书单今日赠送额度已满");
                    }else {
                        showErrorToast();
                    }
                    if(code == 0 && rewardListener != null){
                        rewardListener.onRewardSuccess(reward.chickens);
                    }else{
                        if(rewardListener != null){
                            rewardListener.onRewardFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorToast();
                    if(rewardListener != null){
                        rewardListener.onRewardFailed();
                    }
                }
            }
        });

        ReaderTaskHandler.getInstance().addTask(rewardTask);
    }

    /**
     * Binds views from the inflated dialog and routes the help icon and the three tier icons to
     * onClick. The label TextViews need no listener.
     */
    private void initViews(){
        avatarContainer = (LinearLayout)dialog.findViewById(R.id.ll_avatars);
        bookCover1 = (ImageView) dialog.findViewById(R.id.book_list_book1);
        bookCover2 = (ImageView) dialog.findViewById(R.id.book_list_book2);
        bookCover3 = (ImageView) dialog.findViewById(R.id.book_list_book3);

        chickenCountView = (TextView) dialog.findViewById(R.id.tv_chicken_num);
        rewardIcon10 = (ImageView) dialog.findViewById(R.id.iv_drumdtick10);
        rewardIcon100 = (ImageView) dialog.findViewById(R.id.iv_drumdtick100);
        rewardIcon233 = (ImageView) dialog.findViewById(R.id.iv_drumdtick233);
        ImageView help = (ImageView) dialog.findViewById(R.id.iv_help);
        help.setOnClickListener(this);
        rewardIcon10.setOnClickListener(this);
        rewardIcon100.setOnClickListener(this);
        rewardIcon233.setOnClickListener(this);

        rewardCount10 = (TextView) dialog.findViewById(R.id.tv_drumdtick10);
        rewardCount100 = (TextView) dialog.findViewById(R.id.tv_drumdtick100);
        rewardCount233 = (TextView) dialog.findViewById(R.id.tv_drumdtick233);
    }

    private void loadRewardData(){
        // Reset before the request so that taps during the fetch are ignored. It becomes true just
        // before parsing a code 0 reply.
        rewardLoaded = false;
        BookListGetRewardMsgTask listGetRewardMsgTask = new BookListGetRewardMsgTask(bookListId, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exception) {
                showNetworkError();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String input, long timemillis) {
                try {
                    JSONObject jsonObject = new JSONObject(input);
                    int code = jsonObject.optInt("code");
                    if(code == 0){
                        rewardLoaded = true;
                        parseRewardInfo(jsonObject);
                    }else{
                        showErrorToast();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorToast();
                }
            }
        });

        ReaderTaskHandler.getInstance().addTask(listGetRewardMsgTask);
    }
    /**
     * Reports the reward outcome; onRewardSuccess receives the tier's chickens value, not its num.
     */
    public interface OnRewardListener{
        void onRewardSuccess(int rewardChickenCount);
        void onRewardFailed();
    }

    private void showNetworkError(){
        showToast("网络异常，请稍后重试");
    }

    public void setOnRewardListener(OnRewardListener listener){
        rewardListener = listener;
    }

    /**
     * Does nothing without an activity. Otherwise the toast is posted to the UI thread with the
     * application context, so it works from network callbacks and after dismiss.
     */
    public void showToast(final String msg) {
        if(getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                        msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tier icons map to rewardList indexes 0, 1 and 2. Every click, matched or not, is tracked
        // after the switch.
        switch (v.getId()){
            case R.id.iv_help:
                openHelpPage();
                break;
            case R.id.iv_drumdtick10:
                onRewardItemClick(0);
                break;
            case R.id.iv_drumdtick100:
                onRewardItemClick(1);
                break;
            case R.id.iv_drumdtick233:
                onRewardItemClick(2);
                break;
            default:
                break;
        }
        EventTrackAgent.onClick(v);
    }

    @Override
    public void show() {
        super.show();
        loadRewardData();
        RDM.stat("event_Z167", null, getActivity());
    }
}
