/*
 * Shows up to two book bundles of exactly three books each, with a struck-through original price,
 * a discount price and a buy button, and runs the purchase flow for them. parseData builds one
 * Buy3NBookItem per list entry. attachView binds the first item to the upper row and the second to
 * the lower row. A buy tap queries the user's balance directly, or, when logged out, starts login,
 * refreshes the page and sets pendingBuyIndex so the next bind resumes the purchase. Balance and
 * payment callbacks post messages to handler, and handleMessage reacts to them with buttons,
 * toasts and bookshelf additions.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.qq.reader.module.bookstore.qnative.card.adapter.HorSlotBookModelByFreeItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragment;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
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

public class Buy_Rec3NBookCard extends SecondPageBaseCard implements PacketPayListener, Handler.Callback
{
    
    /**
     * One bundle from the list, holding its prices, id, bought flag and the first three books of
     * its own list.
     */
    private class Buy3NBookItem extends Item
    {
        /**
         * Stays empty or short when the entry has fewer than three books or one of them fails to
         * parse; the card drops such items.
         */
        public List<FreeItem> books = new ArrayList<FreeItem>();
        /**
         * Prices are in hundredths and are divided by 100 for display, so 990 shows as 9.9.
         */
        public int              originalPrice;
        public int              discountPrice;
        public int              packageId;
        /**
         * 1 means the user already owns the bundle; a missing key gives 0.
         */
        public int              hasBought;
        public String           title;
        public String           pushName;
        
        @Override
        public void parseData(JSONObject json)
        {
            hasBought = json.optInt("hasBuy", 0);
            originalPrice = json.optInt("originalPrice");
            packageId = json.optInt("packageId");
            discountPrice = json.optInt("discountPrice");
            title = json.optString("title");
            pushName = json.optString("pushName");
            JSONArray jsonArray = json.optJSONArray("list");
            // 如果没有达到三本，就不显示
            if (jsonArray == null || jsonArray.length() < 3)
            {
                return;
            }
            // Only the first three entries are read, even when the list is longer.
            for (int i = 0; i < 3; i++)
            {
                FreeItem book = new FreeItem();
                try
                {
                    book.parseData(jsonArray.getJSONObject(i));
                    books.add(book);
                }
                catch (JSONException e)
                {
                    // A bad entry is skipped, which leaves fewer than three books and makes the
                    // card's parseData reject this item.
                    e.printStackTrace();
                }
                
            }
        }
    }
    
    private TextView          buyButton1;
    private TextView          buyButton2;
    /**
     * The second bundle row is bound only when at least this many items were parsed.
     */
    private int               minItemCount    = 2;
    /**
     * Created in attachView. Until then, every callback that posts to it drops its result.
     */
    WeakReferenceHandler      handler;
    /**
     * Last balance returned by a balance query. buyPacket and message 400008 read its balance plus
     * ticketCount.
     */
    final UserBalance         balance         = new UserBalance();
    /**
     * Row containers: index 0 holds the first bundle's books and index 1 holds the second's.
     */
    private int               lineViewIds[]   = { R.id.layout_hor_3_book_line_1, R.id.layout_hor_3_book_line_2 };
    /**
     * Three book slots per row; this length also caps how many books are bound.
     */
    private int               bookViewIds[]   = { R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3 };
    
    public Buy_Rec3NBookCard(NativeBasePage bindPage, String id)
    {
        super(bindPage, id);
    }
    
    private void setButtonState(TextView button, boolean enable, String text)
    {
        button.setText(text);
        button.setEnabled(enable);
    }
    
    /**
     * Extra threshold for buyPacket; at 0, only a total of zero or less blocks the purchase.
     */
    int minBalance = 0;
    
    /**
     * Starts the payment only when the cached balance allows it, and the outcome comes back
     * through onPaySuccess or onPayFailed. For example, balance 0 plus ticketCount 0 gives 0, so
     * no worker is started.
     */
    private void buyPacket(String packetId)
    {
        int balanceInt = balance.balance + balance.ticketCount;
        if (balanceInt <= 0)
        {
            // 如果余额为0就不请求了
            return;
        }
        if (minBalance > 0 && balanceInt < minBalance)
        {
            // 用户的余额小于所需金额，就不请求了
            return;
        }
        // The card is the pay listener, so the result reaches handleMessage as message 1218 or
        // 1219.
        PacketPayWorker packetPayWorker = new PacketPayWorker(getEvnetListener().getFromActivity(), packetId);
        packetPayWorker.setListener(this);
        packetPayWorker.start();
    }
    
    /**
     * 书籍列表上报
     */
    private void reportBookExposure()
    {
        // Only items 0 and 1 are reported, matching the two rows that attachView binds; any
        // further item is skipped.
        if (getItemList() == null || getItemList().size() <= 0)
        {
            return;
        }
        for (int i = 0; i < getItemList().size(); i++)
        {
            if (i == 0)
            {
                // 第一个包的上报
                reportFirstPacketExposure(((Buy3NBookItem) getItemList().get(0)).books);
            }
            
            if (i == 1)
            {
                // 第二个包的上报
                reportSecondPacketExposure(((Buy3NBookItem) getItemList().get(1)).books);
            }
        }
    }
    
    /**
     * 第一个包的书籍的上报
     */
    private void reportFirstPacketExposure(List<FreeItem> books)
    {
        
        // Book positions 0 to 2 and jump index 0 identify the upper row.
        for (int i = 0; i < books.size(); i++)
        {
            statItemExposure("bid", String.valueOf(books.get(i).getBookId()), i);
        }
        
        reportFirstJumpExposure();
    }
    
    /**
     * 第二个包的书籍的上报
     */
    private void reportSecondPacketExposure(List<FreeItem> books)
    {
        
        // Positions are offset by 3, so the lower row's books report as 3 to 5: book 0 gets 3 and
        // book 2 gets 5.
        for (int i = 0; i < books.size(); i++)
        {
            HashMap<String, String> params = new HashMap<String, String>();
            statItemExposure("bid", String.valueOf(books.get(i).getBookId()), i + 3);
        }
        reportSecondJumpExposure();
    }
    
    private void reportFirstJumpExposure()
    {
        // Jump index 0 or 1 tells the two buy buttons apart in both exposure and click stats.
        statItemExposure("jump", null, 0);
    }
    
    private void reportSecondJumpExposure()
    {
        statItemExposure("jump", null, 1);
    }
    
    private void reportFirstJumpClick()
    {
        statItemClick("jump", null, 0);
    }
    
    private void reportSecondJumpClick()
    {
        statItemClick("jump", null, 1);
    }
    
    public interface IPayTask
    {
        
    }
    /**
     * Buys at once when logged in. Otherwise it starts login, and only when the login task reports
     * 1 does it reload the page and keep index so the buy resumes on the next bind. index is 0 for
     * the upper bundle and 1 for the lower one.
     */
    private void onBuyClicked(final Buy3NBookItem item, int index)
    {
        
        if (LoginManager.isLogin())
        {
            queryBalanceAndBuy(item);
        }
        else
        {
            ILoginNextTask loginnext = new ILoginNextTask()
            {
                @Override
                public void onNextStep(int afterLogin)
                {
                    if (afterLogin == 1)
                    {
                        refreshAfterLogin(index);
                    }
                    
                }
            };
            // Casts the host to ReaderBaseActivity. The next-step task is set before startLogin so
            // it is in place when login ends.
            ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            activity.setLoginNextTask(loginnext);
            activity.startLogin();
        }
        
    }
    
    /**
     * Static, so it is shared by every instance of this card and outlives the instance that set
     * it; -1 means no purchase is waiting.
     */
    private static int pendingBuyIndex = -1;
    
    /**
     * Refreshes the current page after login so the cards rebind with the logged-in state.
     */
    private void refreshAfterLogin(int index)
    {
        NativeBookStoreTwoLevelActivity activity = (NativeBookStoreTwoLevelActivity) getEvnetListener()
                .getFromActivity();
        
        // need_reload is set on the held page's arguments only for NativePageFragmentforOther, but
        // the refresh below runs for any NativePageFragment.
        if (activity.getCurFragment() instanceof NativePageFragmentforOther)
        {
            NativeBasePage holdPage = ((NativePageFragment) activity.getCurFragment()).mHoldPage;
            if (holdPage != null && holdPage.getArguments() != null)
            {
                holdPage.getArguments().putBoolean("need_reload", true);
            }
        }
        ((NativePageFragment) activity.getCurFragment()).refresh();
        // Read by attachView: the row whose index matches calls queryBalanceAndBuy and resets this
        // value to -1.
        pendingBuyIndex = index;
    }
    
    private void showResultDialog(int dialogId, Bundle dialogInfo)
    {
        
        // Skips when the listener or activity is missing or the activity is finishing, so no
        // dialog is shown for a closing screen.
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null
               && !getEvnetListener().getFromActivity().isFinishing())
        {
            Dialog dialog = createDialog(dialogId, dialogInfo);
            if (dialog != null)
            {
                dialog.show();
            }
            
        }
        
    }
    
    // 暂未提供对话框
    private Dialog createDialog(int dialogId, Bundle dialogInfo)
    {
        return null;
    }
    
    private void bindTitle()
    {
        // The title view is optional in the layout; without it the title stays unbound.
        final UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(),
                R.id.layout_card_title);
        if (cardTitle == null)
        {
            return;
        }
        cardTitle.setTitle(title);
        cardTitle.setSubTitle(pushName);
        cardTitle.setRightPartVisibility(View.GONE);
    }
    
    /**
     * Refreshes the balance through a background task. On success it copies the balance into the
     * balance field and posts 8000011 with the bundle's name, prices and id for the result dialog.
     * On failure it posts 10004 for the network toast. If handler is null, both outcomes are
     * dropped.
     */
    public void queryBalanceAndBuy(final Buy3NBookItem item)
    {
        QueryUserBalanceTask balanceTask = new QueryUserBalanceTask(new QueryUserBalanceTask.UserBalanceResultListner()
        {
            
            @Override
            public void onSuccess(UserBalance balance)
            {
                // Copied into the existing object because balance is final and is shared with the
                // message handling.
                Buy_Rec3NBookCard.this.balance.copyFrom(balance);
                if (handler != null)
                {
                    Message message = handler.obtainMessage(8000011);
                    Bundle bundle = new Bundle();
                    bundle.putString("packetName", item.title);
                    bundle.putInt("originalPrice", item.originalPrice);
                    bundle.putInt("currentPrice", item.discountPrice);
                    bundle.putInt("packetId", item.packageId);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
            
            @Override
            public void onFailed()
            {
                if (handler != null)
                {
                    Message message = handler.obtainMessage(10004);
                    handler.sendMessage(message);
                }
            }
        }, "", 0);
        balanceTask.setFailedType(0);
        ReaderTaskHandler.getInstance().addTask(balanceTask);
        
    }
    
    @Override
    public void attachView()
    {
        // Column exposure is sent on every bind.
        statColumnExposure();
        if (handler == null)
        {
            // Made once per card, wrapping this card as its Handler.Callback so handleMessage
            // receives the posted messages.
            handler = new WeakReferenceHandler(this);
        }
        bindTitle();
        RelativeLayout lastTwoLayout = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(),
                R.id.ll_body_layout2);
        // The first item fills the upper row; parseData keeps only items with exactly three books.
        if (getItemList().size() > 0)
        {
            final Buy3NBookItem item = (Buy3NBookItem) (getItemList().get(0));
            int size = item.books.size();
            for (int i = 0; i < size && i < bookViewIds.length; i++)
            {
                final FreeItem book = item.books.get(i);
                final int position = i;
                FeedHor3BookItemView view = (FeedHor3BookItemView) ViewHolder.findCachedView(
                        ViewHolder.findCachedView(getCardRootView(), lineViewIds[0]), bookViewIds[i]);
                view.setViewData(new HorSlotBookModelByFreeItemAdapter().buildSlotModel(book, 5, 1, mBookCoverType,
                        true));
                view.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // The click position is the slot index 0 to 2 within this row.
                        statItemClick("bid", String.valueOf(book.getBookId()), position);
                        book.handleClick(getEvnetListener());
                        EventTrackAgent.onClick(v);
                    }
                });
                
            }
            
            TextView packageName1 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_packet_name1);
            packageName1.setText(item.title);
            
            TextView originalPrice1 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_original_price1);
            originalPrice1.setPaintFlags(originalPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The price in hundredths becomes a float, so 1000 displays as "10.0元/3本".
            originalPrice1.setText(item.originalPrice / 100.F + "元/3本");
            
            TextView currentPrice1 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_current_price1);
            currentPrice1.setText(item.discountPrice / 100.F + "元/3本");
            
            buyButton1 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_buy1);
            // hasBought is consulted only when logged in; a logged-out user always gets an enabled
            // button.
            if (LoginManager.isLogin())
            {
                if (item.hasBought == 1)
                {
                    setButtonState(buyButton1, false, "已抢购");
                }
                else
                {
                    setButtonState(buyButton1, true, "立即抢购");
                    // Resumes a purchase started before login: after the post-login refresh, this
                    // bind buys the upper bundle once and clears the flag.
                    if (pendingBuyIndex == 0)
                    {
                        queryBalanceAndBuy(item);
                        pendingBuyIndex = -1;
                    }
                }
            }
            else
            {
                setButtonState(buyButton1, true, "立即抢购");
            }
            buyButton1.setOnClickListener(new INoDoubleOnClickListener()
            {
                @Override
                public void onNoDoubleClick(View v)
                {
                    reportFirstJumpClick();
                    onBuyClicked(item, 0);
                }
            });
            
        }
        // The lower row is bound and shown only with at least two items; otherwise its layout is
        // hidden. Items past the second are never shown.
        if (getItemList().size() >= minItemCount)
        {
            final Buy3NBookItem item = (Buy3NBookItem) (getItemList().get(1));
            
            int size = item.books.size();
            for (int i = 0; i < size && i < bookViewIds.length; i++)
            {
                final FreeItem book = item.books.get(i);
                final int position = i;
                FeedHor3BookItemView view = (FeedHor3BookItemView) ViewHolder.findCachedView(
                        ViewHolder.findCachedView(getCardRootView(), lineViewIds[1]), bookViewIds[i]);
                view.setViewData(new HorSlotBookModelByFreeItemAdapter().buildSlotModel(book, 5, 1, mBookCoverType,
                        true));
                view.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Click positions restart at 0 here, unlike exposure, which offsets this
                        // row by 3.
                        statItemClick("bid", String.valueOf(book.getBookId()), position);
                        book.handleClick(getEvnetListener());
                        EventTrackAgent.onClick(v);
                    }
                });
            }
            
            TextView packageName1 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_packet_name2);
            packageName1.setText(item.title);
            
            TextView originalPrice1 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_original_price2);
            originalPrice1.setPaintFlags(originalPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPrice1.setText(item.originalPrice / 100.F + "元/3本");
            
            TextView currentPrice1 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_current_price2);
            currentPrice1.setText(item.discountPrice / 100.F + "元/3本");
            
            buyButton2 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_buy2);
            if (LoginManager.isLogin())
            {
                if (item.hasBought == 1)
                {
                    setButtonState(buyButton2, false, "已抢购");
                }
                else
                {
                    setButtonState(buyButton2, true, "立即抢购");
                    // The same resume step as the upper row, for index 1.
                    if (pendingBuyIndex == 1)
                    {
                        queryBalanceAndBuy(item);
                        pendingBuyIndex = -1;
                    }
                }
            }
            else
            {
                setButtonState(buyButton2, true, "立即抢购");
            }
            buyButton2.setOnClickListener(new INoDoubleOnClickListener()
            {
                @Override
                public void onNoDoubleClick(View v)
                {
                    reportSecondJumpClick();
                    onBuyClicked(item, 1);
                }
            });
            lastTwoLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            lastTwoLayout.setVisibility(View.GONE);
        }
        
        reportBookExposure();
    }
    
    /**
     * Handles every result posted to handler and returns false in every case.
     */
    @Override
    public boolean handleMessage(Message message)
    {
        switch (message.what)
        {
            
            // The balance query succeeded; the bundle info in the message data goes to the result
            // dialog with id 606.
            case 8000011:
            {
                showResultDialog(606, message.getData());
                break;
            }
            // Payment succeeded. The item whose packageId equals the result's pid has each book
            // added to the shelf, a toast is shown and its button is disabled. Index 0 maps to
            // buyButton1 and any later index maps to buyButton2.
            case 1218:
            {
                PacketPayResult result = (PacketPayResult) message.obj;
                JSAddToBookShelf jsAddToBookShelf = new JSAddToBookShelf(getEvnetListener().getFromActivity());
                for (int i = 0; i < getItemList().size(); i++)
                {
                    final Buy3NBookItem item = (Buy3NBookItem) (getItemList().get(i));
                    
                    // pid is parsed to an int for the comparison, and the loop stops at the first
                    // match.
                    if (item.packageId == Integer.valueOf(result.getPid()))
                    {
                        for (int j = 0; j < item.books.size(); j++)
                        {
                            jsAddToBookShelf.addByIdWithCallBack(String.valueOf(item.books.get(j).getBookId()), "0",
                                    new JSAddToBookShelf.AddToBookShelfBehiviorListener()
                                    {
                                        @Override
                                        public void onSuccess()
                                        {
                                            
                                        }
                                        
                                        @Override
                                        public void onFailed()
                                        {
                                            
                                        }
                                    });
                            
                        }
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "抢购成功，已加入书架", Toast.LENGTH_SHORT).show();
                        if (i == 0)
                        {
                            setButtonState(buyButton1, false, "已抢购");
                            ((Buy3NBookItem) getItemList().get(0)).hasBought = 1;
                            break;
                        }
                        else
                        {
                            setButtonState(buyButton2, false, "已抢购");
                            ((Buy3NBookItem) getItemList().get(1)).hasBought = 1;
                            break;
                        }
                    }
                }
            }
            break;
            // Payment failed: any code other than -4 shows a not-available toast and stops here.
            case 1219:
            {
                PacketPayResult result = (PacketPayResult) message.obj;
                if (result.getCode() != -4)
                {
                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp()
                            .getResources().getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                    break;
                }
                // 返回码为 -4 时按已购买处理
                for (int i = 0; i < getItemList().size(); i++)
                {
                    final Buy3NBookItem item = (Buy3NBookItem) (getItemList().get(i));
                    if (item.packageId == Integer.valueOf(result.getPid()))
                    {
                        
                        // The same button and flag update as a success, without adding books to
                        // the shelf or showing a toast.
                        if (i == 0)
                        {
                            setButtonState(buyButton1, false, "已抢购");
                            ((Buy3NBookItem) getItemList().get(0)).hasBought = 1;
                            break;
                        }
                        else
                        {
                            setButtonState(buyButton2, false, "已抢购");
                            ((Buy3NBookItem) getItemList().get(1)).hasBought = 1;
                            break;
                        }
                    }
                }
            }
            break;
            // The balance query failed.
            case 10004:
            {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp()
                        .getResources().getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
                break;
            }
            // Posted by Rec3NBookBalanceListener after a balance refresh. It buys the packet named
            // in the data when the total is at least minBalance.
            case 400008:
            {
                int balanceInt = balance.balance + balance.ticketCount;
                if (balanceInt >= minBalance)
                {
                    buyPacket(message.getData().getString("packetId"));
                }
                break;
            }
            
        }
        return false;
    }
    
    /**
     * Both payment callbacks post to handler so the UI updates happen in handleMessage; with no
     * handler, the result is dropped.
     */
    @Override
    public void onPaySuccess(PacketPayResult result)
    {
        if (handler != null)
        {
            Message message = handler.obtainMessage(1218);
            message.obj = result;
            handler.sendMessage(message);
        }
    }
    
    @Override
    public void onPayFailed(PacketPayResult result)
    {
        if (handler != null)
        {
            Message message = handler.obtainMessage(1219);
            message.obj = result;
            handler.sendMessage(message);
        }
    }
    
    /**
     * Clears and refills the item list only when the new list is non-empty; an empty or missing
     * list returns false and leaves the old items. Items with fewer than three parsed books are
     * dropped. For example, entries with 3, 2 and 3 books keep two items and return true.
     */
    @Override
    protected boolean parseData(JSONObject dataJson) throws Exception
    {
        // Card title and subtitle, later shown by bindTitle.
        title = dataJson.optString("title");
        pushName = dataJson.optString("pushName");
        JSONArray cardsArr = dataJson.optJSONArray("list");
        
        if (cardsArr != null && cardsArr.length() > 0)
        {
            if (getItemList() != null)
            {
                getItemList().clear();
            }
            for (int i = 0; i < cardsArr.length(); i++)
            {
                Buy3NBookItem item = new Buy3NBookItem();
                item.parseData(cardsArr.getJSONObject(i));
                if (item.books.size() == 3)
                {
                    addItem(item);
                }
            }
            return getItemList().size() > 0;
        }
        return false;
    }
    
    @Override
    public int getResLayoutId()
    {
        return R.layout.buy_rec3nbooks_card_layout;
    }
    
}
