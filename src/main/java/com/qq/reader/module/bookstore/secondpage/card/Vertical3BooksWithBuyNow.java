/*
 * Shows a bookstore card that sells a packet of three books at a discounted price through a buy
 * button. parseData turns the card JSON into Buy3NBookItem entries and keeps those with exactly
 * three books. attachView binds the first entry, sets the button from login and bought state, and
 * reports exposure. A logged-out click logs in first and queues the buy in pendingBuyIndex, while
 * a logged-in click queries the balance. Balance results, pay results and failures are all posted
 * to the WeakReferenceHandler, and handleMessage marks packets bought and adds their books to the
 * shelf.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.cservice.buy.packet.PacketPayListener;
import com.qq.reader.cservice.buy.packet.PacketPayResult;
import com.qq.reader.cservice.buy.packet.PacketPayWorker;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelWithColumnIdByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragment;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the Handler.Callback for its own handler, so every result funnels through
 * handleMessage, and as the PacketPayListener for each pay worker it starts.
 */
public class Vertical3BooksWithBuyNow
        extends SecondPageBaseCard
        implements Handler.Callback, PacketPayListener
{

    /**
     * Buy button of list entry 0, looked up in attachView; handleMessage disables it once entry 0
     * is bought.
     */
    private TextView buyButton1;

    private TextView buyButton2;

    private int bookViewIds[];
    /**
     * Created in attachView with this card as callback. It is package-visible, and
     * Vertical3BooksBalanceListener posts to it through owner. Every sender checks it for null, so
     * results that arrive before the first attachView are dropped.
     */
    WeakReferenceHandler handler;
    /**
     * Only index 0 is read: the row container that holds the book slots.
     */
    private int lineViewIds[];
    /**
     * Stays 0 from the constructor; buyPacket applies it only when it is positive.
     */
    int minBalance;
    private int minItemCount;
    /**
     * Index of a buy to resume after login, or -1 for none. It is static, so every instance of
     * this card shares it and it survives the card being recreated. attachView acts only on index
     * 0 and then resets it to -1.
     */
    private static int pendingBuyIndex = -1;
    /**
     * Shared balance snapshot. The query callbacks overwrite it with copyFrom, and buyPacket and
     * handleMessage read balance plus ticketCount from it.
     */
    final UserBalance balance = new UserBalance();

    /**
     * One packet from the card JSON: its prices, id, bought flag and the three books it holds.
     */
    private class Buy3NBookItem extends Item {
        /**
         * Discounted price in hundredths of a yuan; attachView divides it by 100 for display.
         */
        public int currentPrice;

        /**
         * 1 means bought; read from hasBuy, defaulting to 0.
         */
        public int buyStatus;

        public List<FreeItem> bookItems = new ArrayList<>();
        public String pushName;
        public int originalPrice;
        /**
         * handleMessage compares it with the pay result's pid, parsed as an integer.
         */
        public int packetId;
        public String packetName;

        @Override
        public void parseData(JSONObject jsonObject) {
            buyStatus = jsonObject.optInt("hasBuy", 0);
            originalPrice = jsonObject.optInt("originalPrice");
            packetId = jsonObject.optInt("packageId");
            currentPrice =  jsonObject.optInt("discountPrice");
            packetName = jsonObject.optString("title");
            pushName = jsonObject.optString("pushName");
            JSONArray jSONArray = jsonObject.optJSONArray("list");
            // Reads just the first three books, and only when at least three are listed. A shorter
            // list leaves bookItems empty, so the card's parseData drops the entry.
            if (jSONArray != null && jSONArray.length() >= 3) {
                for (int index = 0; index < 3; index++) {
                    FreeItem freeItem = new FreeItem();
                    try {
                        // An element that fails to parse is skipped, which leaves fewer than three
                        // books, so the card's parseData drops the entry.
                        freeItem.parseData(jSONArray.getJSONObject(index));
                        bookItems.add(freeItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    public interface IPayTask {
    }

    /**
     * Sets up a single row with three book slots and no minimum balance.
     */
    public Vertical3BooksWithBuyNow(NativeBasePage nativeBasePage, String s)
    {
        super(nativeBasePage, s);
        minItemCount = 2;

        lineViewIds = (new int[] {
                R.id.layout_vertical_3_book
        });
        bookViewIds = (new int[] {
                R.id.single_book_content1, R.id.single_book_content2, R.id.single_book_content3
        });
        minBalance = 0;
    }

    /**
     * A disabled view gets no click callbacks, so a bought packet cannot be bought again from its
     * button.
     */
    private void setButtonState(TextView textView, boolean clickable, String text) {
        textView.setText(text);
        textView.setEnabled(clickable);
    }

    /**
     * Starts the packet payment only when balance plus ticketCount is positive and, if minBalance
     * is positive, at least minBalance. For example, 50 plus 0 against a minBalance of 100 returns
     * without buying. The worker reports back through onPaySuccess or onPayFailed.
     */
    private void buyPacket(String packetStr) {
        if (this.balance.balance + this.balance.ticketCount <= 0) {
            return;
        }

        if ((this.minBalance > 0)
                && (this.balance.balance + this.balance.ticketCount < this.minBalance)) {
            return;
        }

        PacketPayWorker worker = new PacketPayWorker(getEvnetListener()
                .getFromActivity(), packetStr);

        worker.setListener(this);
        worker.start();
    }

    /**
     * Reports book and jump exposure for entries 0 and 1 only; the index checks skip any further
     * entries.
     */
    private void statAllExposure() {
        if (getItemList() != null && getItemList().size() > 0) {

            for (int i = 0; i < getItemList().size(); i++) {
                if(i == 0) {
                    Buy3NBookItem item = (Buy3NBookItem) getItemList().get(0);
                    statFirstRowExposure(item.bookItems);
                }
                if(i == 1) {
                    Buy3NBookItem item1 = (Buy3NBookItem) getItemList().get(1);
                    statSecondRowExposure(item1.bookItems);
                }
            }
        }
    }

    /**
     * Book exposures of the first entry use positions 0 to 2.
     */
    private void statFirstRowExposure(List<FreeItem> bookItems) {
        for (int index = 0; index < bookItems.size(); index++) {
            String id = "" + bookItems.get(index).getBookId();
            statItemExposure("bid", String.valueOf(id), index);
        }
        statFirstJumpExposure();
    }

    private void statSecondRowExposure(List<FreeItem> bookItems) {
        for (int index = 0; index < bookItems.size(); index++) {
            new HashMap<>();
            FreeItem  bookItem1 = bookItems.get(index);
            String bid = String.valueOf(bookItem1.getBookId());
            // Books of the second entry are offset by 3, giving positions 3 to 5, so they do not
            // collide with those of the first entry.
            statItemExposure("bid", bid, index + 3);
        }
        statSecondJumpExposure();
    }

    /**
     * Jump exposure positions are 0 for the first entry and 1 for the second.
     */
    private void statFirstJumpExposure() {
        statItemExposure("jump", null, 0);
    }


    private void statSecondJumpExposure() {
        statItemExposure("jump", null, 1);
    }


    private void statFirstJumpClick() {
        statItemClick("jump", null, 0);
    }

    /**
     * For a logged-out user, it installs a login next-step callback that treats state 1 as success
     * and passes on only the index. buyItem is used only on the logged-in path, which queries the
     * balance at once.
     */
    private void buyOrLogin(final Buy3NBookItem buyItem, final int buyIndex) {
        if (!LoginManager.isLogin()) {

            ILoginNextTask iLoginNextTask = new ILoginNextTask() {
                @Override
                public void onNextStep(int loginState) {

                    if (loginState == 1) {
                        onLoginSuccess(buyIndex);
                    }
                }
            };

            ((ReaderBaseActivity) getEvnetListener().getFromActivity())
                    .setLoginNextTask(iLoginNextTask);
            ((ReaderBaseActivity) getEvnetListener().getFromActivity()).startLogin();
        } else {
            queryBalanceAndBuy(buyItem);
        }

    }

    /**
     * Casts the host activity to NativeBookStoreTwoLevelActivity and its current fragment to
     * NativePageFragment. It flags the page for reload when the fragment is a
     * NativePageFragmentforOther, then refreshes it. Last it queues buyIndex, so a later
     * attachView that finds entry 0 unbought starts the purchase.
     */
    private void onLoginSuccess(int buyIndex) {
        NativeBookStoreTwoLevelActivity twoLevelActivity = (NativeBookStoreTwoLevelActivity) getEvnetListener().getFromActivity();
        if (twoLevelActivity.getCurFragment() instanceof NativePageFragmentforOther) {
            NativeBasePage page = ((NativePageFragment) ((NativeBookStoreTwoLevelActivity) getEvnetListener()
                    .getFromActivity()).getCurFragment()).mHoldPage;
            if (page != null && page.getArguments() != null) {
                page .getArguments().putBoolean("need_reload", true);
            }
        }
        ((NativePageFragment) ((NativeBookStoreTwoLevelActivity) getEvnetListener()
                .getFromActivity()).getCurFragment()).refresh();

        pendingBuyIndex = buyIndex;
    }

    /**
     * Shows a dialog only while the host activity exists and is not finishing; a null dialog from
     * createBuyDialog is ignored.
     */
    private void showBuyDialog(int dialog, Bundle bundle) {
        if (getEvnetListener() != null && getEvnetListener()
                .getFromActivity() != null && !getEvnetListener().getFromActivity().isFinishing()) {
            Dialog dia = createBuyDialog(dialog, bundle);
            if (dia != null) {
                dia.show();
            }
        }
    }

    private Dialog createBuyDialog(int dialog, Bundle bundle) {
        return null;
    }

    /**
     * Uses the card-level title and pushName set in parseData and hides the title's right part. A
     * layout without the title view is left untouched.
     */
    private void bindCardTitle()
    {
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle)ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_title);
        if(unifyCardTitle == null)
        {
            return;
        } else
        {
            unifyCardTitle.setTitle(title);
            unifyCardTitle.setSubTitle(pushName);
            unifyCardTitle.setRightPartVisibility(View.GONE);
        }
    }

    /**
     * The handler is created before any step that can post to it, including the queued buy. Only
     * list entry 0 is bound to views.
     */
    @Override
    public void attachView()
    {
        statColumnExposure();
        if(handler == null)
            handler = new WeakReferenceHandler(this);
        bindCardTitle();
        if(getItemList().size() > 0)
        {
            Buy3NBookItem item = (Buy3NBookItem)getItemList().get(0);
            // Stops at the smaller of the book count and the three slots.
            for(int size = item.bookItems.size(), i = 0; i < size && i < bookViewIds.length; i++)
            {
                FreeItem bookItem = item.bookItems.get(i);
                // Finds the slot inside the row container rather than directly under the card
                // root.
                SingleBookItemView bookView = (SingleBookItemView)ViewHolder.findCachedView(ViewHolder.findCachedView(getCardRootView(), lineViewIds[0]), bookViewIds[i]);
                SingleBookModelWithColumnIdByBookItemAdapter modelBuilder = new SingleBookModelWithColumnIdByBookItemAdapter();
                bookView.setViewData(modelBuilder.createModel(bookItem, 11, mBookCoverType, true));
                // Copied into a final local so that each click reports its own slot position.
                final int index = i;
                bookView.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        String bid = String.valueOf(bookItem.getBookId());
                        statItemClick("bid", bid, index);
                        bookItem.handleClick(getEvnetListener());
                        EventTrackAgent.onClick(view);
                    }

                });
            }

            TextView packetName = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_packet_name1);
            packetName.setText(item.packetName);

             TextView textPrice = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_original_price1);
            // Strikes through the original price so it reads as the old price next to the current
            // one.
            textPrice.setPaintFlags(textPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            // Shows the price in yuan; an originalPrice of 1990 gives 19.9元/3本.
            textPrice.setText((float)item.originalPrice/100 + "元/3本");

            TextView textPriceCur = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_current_price1);
            textPriceCur.setText((float)item.currentPrice/100 + "元/3本");

            buyButton1 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_buy1);

            if (LoginManager.isLogin())
            {
                // The queued buy from login runs only for an unbought packet. A bought one shows
                // "已抢购" and clears the queued buy.
                if(item.buyStatus == 1)
                {
                    setButtonState(buyButton1, false, "已抢购");
                    if (pendingBuyIndex == 0) {
                        pendingBuyIndex = -1;
                    }
                } else {
                    setButtonState(buyButton1, true, "立即抢购");
                    if (pendingBuyIndex == 0) {
                        queryBalanceAndBuy(item);
                        pendingBuyIndex = -1;
                    }
                }
            } else {
                // Logged-out users always get an enabled button, whatever buyStatus says, and a
                // click sends them to login.
                setButtonState(buyButton1, true, "立即抢购");
            }

            // A click reports jump click position 0, then buys or logs in for entry 0.
            buyButton1.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View view) {

                    statFirstJumpClick();

                    buyOrLogin(item, 0);

                }
            });
        }
        // Exposure is reported after binding. It is also called when the list is empty, where
        // statAllExposure does nothing.
        statAllExposure();
    }


    /**
     * Queries the balance. Success stores it in balance and posts 8000011 with the packet's name,
     * prices and id, while failure posts 10004. Unlike Vertical3BooksBalanceListener, this path
     * leads to showBuyDialog rather than to buyPacket.
     */
    public void queryBalanceAndBuy(Buy3NBookItem item) {
        QueryUserBalanceTask queryUserBalanceTask = new QueryUserBalanceTask(
                new QueryUserBalanceTask.UserBalanceResultListner() {
                    @Override
                    public void onFailed() {
                        if (handler != null) {
                            Message msg = handler.obtainMessage(10004);
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onSuccess(UserBalance userBalance) {
                        balance.copyFrom(userBalance);
                        if (handler != null) {
                            Message msg = handler.obtainMessage(8000011);
                            Bundle bundle = new Bundle();
                            bundle.putString("packetName", item.packetName);

                            bundle.putInt("originalPrice", item.originalPrice);
                            bundle.putInt("currentPrice", item.currentPrice);
                            bundle.putInt("packetId", item.packetId);

                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                }, "", 0);
        queryUserBalanceTask.setFailedType(0);
        // Results reach the card only through handler messages, which run handleMessage on the
        // handler's looper thread.
        ReaderTaskHandler.getInstance().addTask(queryUserBalanceTask);
    }
    /**
     * 处理余额查询和礼包购买的结果消息
     *
     * @param message 结果消息
     *
     * @return 始终返回 false
     */
    @Override
    public boolean handleMessage(Message message)
    {
        switch(message.what){
            case 1218: // 礼包购买成功
                // Finds the entry whose packetId equals the pid parsed as an integer. It adds each
                // of its books to the shelf without acting on the outcome, shows a toast and marks
                // the entry bought. Integer.valueOf throws NumberFormatException on a non-numeric
                // pid.
                PacketPayResult payResult = (PacketPayResult) message.obj;
                JSAddToBookShelf jsAction = new JSAddToBookShelf(getEvnetListener().getFromActivity());
                for (int i = 0; i < getItemList().size(); i++) {
                    Buy3NBookItem item = (Buy3NBookItem) getItemList().get(i);
                    if (item.packetId == Integer.valueOf(payResult.getPid())) {
                        for (int j = 0; j < item.bookItems.size(); j++) {
                            FreeItem book = item.bookItems.get(j);
                            jsAction.addByIdWithCallBack(String.valueOf(book.getBookId()), "0", new JSAddToBookShelf.AddToBookShelfBehiviorListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailed() {
                                }
                            });
                        }
                        ReaderToast.makeTextWithMessage(
                                ReaderApplication.getApplicationImp(),
                                "抢购成功，已加入书架",
                                0).show();

                        // Entry 0 maps to buyButton1; any other matching index updates buyButton2
                        // and the flag of entry 1.
                        if (i == 0) {
                            setButtonState(buyButton1, false, "已抢购");
                            ((Buy3NBookItem) getItemList().get(0)).buyStatus = 1;
                        } else {
                            setButtonState(buyButton2, false, "已抢购");
                            ((Buy3NBookItem) getItemList().get(1)).buyStatus = 1;
                        }
                        // Stops at the first matching entry.
                        break;
                    }
                }
                break;
            case 400008: // 余额查询成功，购买礼包
                // Reads packetId as a String, matching the String that Vertical3BooksBalanceListener
                // puts into the bundle.
                if (this.balance.balance + this.balance.ticketCount >= minBalance) {
                    // buyPacket applies its own positive-total and minBalance checks as well.
                    buyPacket(message.getData().getString("packetId"));
                }

                break;
            case 8000011: // 立即购买
                // Passes the bundle of packet details on as dialog 606.
                showBuyDialog(606, message.getData());
                break;
            case 1219: //礼包购买失败
                PacketPayResult result = (PacketPayResult) message.obj;
                // Code -4 is treated like a completed buy: the matching entry is marked bought
                // without a toast. Every other code shows the not_available toast.
                if (result.getCode() == -4) {
                    for (int i = 0; i < getItemList().size(); i++) {
                        Buy3NBookItem item = (Buy3NBookItem) getItemList().get(i);
                        if (item.packetId == Integer.valueOf(result.getPid())) {
                            if (i == 0) {
                                setButtonState(buyButton1, false, "已抢购");
                                ((Buy3NBookItem) getItemList().get(0)).buyStatus = 1;
                            } else {
                                setButtonState(buyButton2, false, "已抢购");
                                ((Buy3NBookItem) getItemList().get(1)).buyStatus = 1;
                            }
                            break;
                        }
                    }
                } else {
                    ReaderToast
                            .makeTextWithMessage(
                                    ReaderApplication.getApplicationImp(),
                                    ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available),
                                    0).show();
                }

                break;
            case 10004: // 余额获取失败
                // Sent by either balance callback when the query fails.
                ReaderToast
                        .makeTextWithMessage(
                                ReaderApplication.getApplicationImp(),
                                ReaderApplication
                                        .getApplicationImp()
                                        .getResources()
                                        .getString(R.string.net_not_available),
                                0).show();
                break;
        }
        return false;
    }

    @Override
    public void onPaySuccess(PacketPayResult result) {
        // Turns the worker callback into message 1218, so the UI update happens in handleMessage.
        // The message is dropped if attachView has not yet created the handler.
        if (handler != null) {
            Message message = handler.obtainMessage(1218);
            message.obj = result;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onPayFailed(PacketPayResult result) {
        // Same hand-off as onPaySuccess, as message 1219.
        if (handler != null) {
            Message message = handler.obtainMessage(1219);
            message.obj = result;
            handler.sendMessage(message);
        }
    }

    /**
     * Returns true when at least one three-book entry was added, and any entry with another book
     * count is skipped. Old items are cleared only when the new list is non-empty. A missing or
     * empty list therefore returns false and keeps the old items.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject)
            throws Exception
    {
        title = jsonObject.optString("title");
        // Card-level pushName, shown as the subtitle by bindCardTitle; the pushName of each entry
        // is a separate field.
        pushName = jsonObject.optString("pushName");
        JSONArray list = jsonObject.optJSONArray("list");
        if(list != null && list.length() > 0)
        {
            if(getItemList() != null)
                getItemList().clear();
            for(int index = 0; index < list.length(); index++)
            {
                Buy3NBookItem item = new Buy3NBookItem();
                item.parseData(list.getJSONObject(index));
                if(item.bookItems.size() == 3) {
                    addItem(item);
                }
            }
            if(getItemList().size() > 0)
                return true;
        }
        return false;
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.card_vertical_3books_with_buy_now;
    }

}
