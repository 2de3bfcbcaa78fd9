/*
 * Renders one entry of the user's book-list screen in either of two layouts held in the same root
 * view. In top mode it fills a header from the logged-in user and from the model's permission
 * fields, showing either how many lists may be created or why creation is blocked. Otherwise it
 * shows one book list's state badge, time line, title, description and up to three covers, and
 * installs click and long-click handlers. Callers must set the mode and the matching data
 * (setModel or setBookList) before attachView runs, because attachView returns early when that
 * data is missing. The stateView and publishTimeView fields are captured during list-mode binding
 * and reused by updateState.
 */
package com.qq.reader.module.booklist.mybooklist.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.mybooklist.model.MyBookListModel;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyBookListCard extends BaseCard {
    private BookList bookList;
    private MyBookListModel model;
    private boolean topMode;//true:是顶部的卡片，false:书单列表的卡片
    /**
     * Assigned only while binding in list mode; until then updateState returns without doing
     * anything.
     */
    private TextView stateView;
    private TextView publishTimeView;
    /**
     * Holds the three cover slots in order 0 to 2, rebuilt on each list-mode bind so that slot i
     * shows the i-th book.
     */
    private ArrayList<ImageView> coverViews = new ArrayList<ImageView>();


    /**
     * The card is built from its tag alone; its data arrives later through the setters.
     */
    public MyBookListCard(String cardTag) {
        super(null, cardTag);
    }

    private void showToast(String msg) {
        ReaderToast.makeText(ReaderApplication.getApplicationImp(), msg , Toast.LENGTH_SHORT).show();
    }

    public BookList getBookList() {
        return bookList;
    }

    public boolean isTopMode() {
        return topMode;
    }

    /**
     * Maps the list's state code to a badge text, a badge background and a time line. For example,
     * state 2 or 3 shows the blue badge and the submitted-at prefix with the last edit time, while
     * 102 hides the badge and shows only the edited-at time. The time is read from the bookList
     * field rather than from the argument. Codes that are not listed leave both views untouched,
     * so a recycled view keeps its earlier text.
     */
    public void updateState(BookList bookList) {
        if (bookList == null || stateView == null) {
            return;
        }
        int state = bookList.getBookListState();
        switch (state) {
            case 101: // 草稿箱
                stateView.setVisibility(View.VISIBLE);
                stateView.setText("草稿");
                stateView.setBackgroundResource(R.drawable.my_booklist_state_gray_bg);
                publishTimeView.setText("编辑于" + DateTimeUtil.formatTime(this.bookList.getLastEditTime()));
                break;
            case 2: //审核中
            case 3: //审核中
                stateView.setVisibility(View.VISIBLE);
                stateView.setText("审核中");
                stateView.setBackgroundResource(R.drawable.my_booklist_state_blue_bg);
                publishTimeView.setText("提交于" + DateTimeUtil.formatTime(this.bookList.getLastEditTime()));
                break;
            case 4: //审核未通过
                stateView.setVisibility(View.VISIBLE);
                stateView.setText("未通过");
                stateView.setBackgroundResource(R.drawable.my_booklist_state_gray_bg);
                publishTimeView.setText("提交于" + DateTimeUtil.formatTime(this.bookList.getLastEditTime()));
                break;
            case 0: // 已发布
            case 1: // 已发布
                stateView.setVisibility(View.VISIBLE);
                stateView.setText("已发布");
                stateView.setBackgroundResource(R.drawable.my_booklist_state_green_bg);
                publishTimeView.setText("提交于" + DateTimeUtil.formatTime(this.bookList.getLastEditTime()));
                break;
            case 5://已下架
                stateView.setVisibility(View.VISIBLE);
                stateView.setText("已下架");
                stateView.setBackgroundResource(R.drawable.my_booklist_state_gray_bg);
                publishTimeView.setText("提交于" + DateTimeUtil.formatTime(this.bookList.getLastEditTime()));
                break;
            case 102://提交中
                stateView.setVisibility(View.GONE);
                publishTimeView.setText("编辑于" + DateTimeUtil.formatTime(this.bookList.getLastEditTime()));
               break;
        }
    }

    /**
     * A null argument is ignored and the previously set list is kept.
     */
    public void setBookList(BookList bookList) {
        if (bookList == null) {
            return;
        }
        this.bookList = bookList;
    }

    /**
     * Does nothing when the slot view is missing; otherwise it passes the url unchanged to the
     * loader with the book-store cover options.
     */
    public void loadCover(ImageView imageView, String url) {
        if (null == imageView) {
            return;
        }
        YWImageLoader.loadImage(imageView, url, YWImageOptionUtil.getInstance().bookStoreCoverConfig());
    }

    public void setTopMode(boolean topMode) {
        this.topMode = topMode;
    }

    /**
     * A null argument is ignored and the previously set model is kept.
     */
    public void setModel(MyBookListModel model) {
        if (model == null) {
            return;
        }
        this.model = model;
    }

    @Override
    public void attachView() {
        final View cardRootView = getCardRootView();
        if (cardRootView == null) {
            return;
        }
        // Both layouts sit in the same root, and only one of them is made visible below, so a
        // recycled root can switch between modes.
        View topmodeView = ViewHolder.get(cardRootView, R.id.my_book_list_top_card_rl);
        View commonModeView = ViewHolder.get(cardRootView, R.id.my_book_list_card_rl);
        if (topMode) {
            // Returns before any visibility change, so without a model the root keeps whatever
            // layout it showed before.
            if (model == null) {
                return;
            }
            topmodeView.setVisibility(View.VISIBLE);
            commonModeView.setVisibility(View.GONE);
            // 初始化头像
            final ImageView headIcon = (ImageView) ViewHolder.get(cardRootView, R.id.book_list_top_icon);
            final TextView vipLv = (TextView) ViewHolder.get(cardRootView, R.id.book_list_top_vip);
            TextView createBook = (TextView) ViewHolder.get(cardRootView, R.id.booklist_top_create_num);
            TextView adText = (TextView) ViewHolder.get(cardRootView, R.id.booklist_top_ad_txt);
            ImageView ivHonorSign = (ImageView) ViewHolder.get(cardRootView, R.id.iv_honor_sign);
            // The honor sign shows only when the flag is exactly 1. It is set before the head-icon
            // check, so it still updates when that view is absent.
            ivHonorSign.setVisibility(model.getHaveHonor() == 1 ? View.VISIBLE : View.GONE);
            if (headIcon == null) {
                return;
            }
            // Avatar and VIP text are filled only for a logged-in user. An empty avatar url leaves
            // the image the view already had.
            LoginUser loginUser = LoginManager.getLoginUser();
            if (loginUser != null) {
                String headUrl = loginUser.getAvatarUrl();
                if (!TextUtils.isEmpty(headUrl)) {
                    YWImageLoader.loadImage(headIcon, headUrl,
                            YWImageOptionUtil.getInstance().defaultAvatarCachedConfig());
                }
                // For example, VIP level 3 produces the text "VIP3".
                String lvString = "VIP" + loginUser.getVipLevel(ReaderApplication.getApplicationImp());
                vipLv.setText(lvString);
            }
            int status = model.getUserStatus(); //1：无创建权限
            int importUserBookListNum = model.getLimitCreateNum();
            int isauthority = model.getIsVIPOrLVAuthorityFlag();//0：无创建权限
            // The status check takes precedence, so status 1 shows the blocked message whatever
            // the authority flag says. Only when the flag is 0 does the model's own no-authority
            // text appear. Otherwise the limit is shown; for example, a limit of 10 yields the
            // total line containing 10, and the ad line is hidden when its text is empty.
            if (status == 1) {
                createBook.setVisibility(View.VISIBLE);
                adText.setVisibility(View.VISIBLE);
                createBook.setText("暂无创建权限");
                adText.setText("如有疑问请联系客服");
            } else {
                if (isauthority == 0) {
                    createBook.setVisibility(View.VISIBLE);
                    adText.setVisibility(View.VISIBLE);
                    createBook.setText("暂无创建权限");
                    adText.setText(model.getNoAuthorityDesc());
                } else {
                    createBook.setVisibility(View.VISIBLE);
                    createBook.setText("总共可创建" + importUserBookListNum + "个书单");
                    String adTxt = model.getAdTxt();
                    if (TextUtils.isEmpty(adTxt)) {
                        adText.setVisibility(View.GONE);
                    } else {
                        adText.setVisibility(View.VISIBLE);
                        adText.setText(adTxt);
                    }
                }
            }
        } else {
            if (bookList == null) {
                return;
            }
            topmodeView.setVisibility(View.GONE);
            commonModeView.setVisibility(View.VISIBLE);
            // Kept in fields so that updateState can reach these views outside this method.
            stateView = (TextView) ViewHolder.get(cardRootView, R.id.book_list_state);
            final TextView title = (TextView) ViewHolder.get(cardRootView, R.id.book_list_title);
            final TextView desc = (TextView) ViewHolder.get(cardRootView, R.id.book_list_desc);
            publishTimeView = (TextView) ViewHolder.get(cardRootView, R.id.book_list_publish_time);
            // Both state fields are already assigned here, even though binding stops when the
            // title view is missing.
            if(null == title) {
                return;
            }
            //更新标题头部状态
            updateState(bookList);
            //更新标题
            if (TextUtils.isEmpty(bookList.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                // Emoticon markup in the title is converted at the title's own text size.
                title.setText(EmoUtils.parseEmotion(title.getContext(), bookList.getTitle(), title.getTextSize()));
            }
            // The listener removes itself on its first call, so it runs once per bind, after the
            // title's line count is known. A 1-line title allows 2 description lines and a 2-line
            // title allows 1; any other count keeps the current limit, and the end ellipsis is set
            // in every case.
            title.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    title.removeOnLayoutChangeListener(this);
                    int lineCount = title.getLineCount();
                    if (lineCount == 1) {
                        desc.setMaxLines(2);
                    } else if (lineCount == 2) {
                        desc.setMaxLines(1);
                    }
                    desc.setEllipsize(TextUtils.TruncateAt.END);
                }
            });
            //更新简介
            if (TextUtils.isEmpty(bookList.getDes())) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(EmoUtils.parseEmotion(desc.getContext(), bookList.getDes(), desc.getTextSize()));
            }
            //封面占位图index为 0， 1， 2
            ImageView imageView1 = (ImageView) ViewHolder.get(cardRootView, R.id.booklist_cover_1);
            ImageView imageView2 = (ImageView) ViewHolder.get(cardRootView, R.id.booklist_cover_2);
            ImageView imageView3 = (ImageView) ViewHolder.get(cardRootView, R.id.booklist_cover_3);
            // Cleared first so the list holds exactly three views after each bind, not a growing
            // set from earlier binds.
            coverViews.clear();
            coverViews.add(imageView1);
            coverViews.add(imageView2);
            coverViews.add(imageView3);

            //设置书单内前三本书的封面
            ArrayList<BookListBook> list = bookList.getBookListModelList();
            if (list != null && list.size() > 0) {
                // Caps the cover count at three. For example, 5 books load slots 0 to 2, while 2
                // books load slots 0 and 1 and leave slot 2 as it was.
                int count = list.size() > 3 ? 3 : list.size();
                //依次加载封面
                for (int i = 0; i < count; i++) {
                    BookListBook book = list.get(i);
                    if (book != null) {
                        // The book type selects the url builder: type 1 uses UniteCover by id,
                        // type 3 a size-specific url for 59×79 dp converted to pixels, and type 2
                        // Utility.getCoverUrl with false and 150. Any other type leaves its slot
                        // unchanged.
                        int type = book.getBookType();
                        if (type == 1) {
                            loadCover(coverViews.get(i), UniteCover.getCoverUrl(book.getBookId()));
                        } else if (type == 3) {
                            loadCover(coverViews.get(i), Utility.getCoverUrlBySize(book.getBookId(), YWCommonUtil.dpToPx(59.0F), YWCommonUtil.dpToPx(79.0F)));
                        } else if (type == 2) {
                            loadCover(coverViews.get(i), Utility.getCoverUrl(book.getBookId(), false, 150));
                        }
                    }
                }
            } else {
                // With no books, every slot is given an empty url.
                for (int i = 0; i < 3; i++) {
                    loadCover(coverViews.get(i), "");
                }
            }

            //给卡片添加长按删除书单功能
            cardRootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // topMode is read when the long press happens, not when the listener was set.
                    // A card switched to top mode therefore swallows the press without acting.
                    if (topMode) {//如果是顶部卡片，直接返回
                        return true;
                    }
                    if (bookList != null) {
                        int state = bookList.getBookListState();
                        // Sends a delete request to the event listener. Drafts carry only the
                        // draft flag, while other states also carry the list id. Returning true
                        // consumes the long press so that the click handler does not fire as well.
                        Bundle bundle = new Bundle();
                        bundle.putString("function", "delete_booklist");
                        if (state == 101) { //草稿
                            bundle.putBoolean("delete_booklist_is_draft", true);
                        } else {
                            bundle.putBoolean("delete_booklist_is_draft", false);
                            bundle.putLong("delete_booklist_id", bookList.getBookListId());
                        }
                        getEvnetListener().doFunction(bundle);
                    }
                    return true;
                }
            });
            cardRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bookList != null) {
                        // The map records a type code for the statistics event: state 101 gives 0,
                        // states 0 and 1 give 1, 2 and 3 give 2, 4 gives 3 and 5 gives 4. Any
                        // other state opens nothing and sends the event with an empty map.
                        HashMap<String, String> map = new HashMap<String, String>();
                        int state = bookList.getBookListState();
                        if (state == 101){//草稿
                            map.put("type", "0");
                            // Drafts open the draft editor, which is given the list's maximum book
                            // count rather than an id.
                            JumpActivityUtil.openBookListDraftEdit(getEvnetListener().getFromActivity(), bookList.getMaxBookNum(), null);
                        } else if (state == 102){//提交中
                            showToast("书单提交中，请稍后");
                            // A list being submitted only shows a toast. The early return skips
                            // both navigation and the statistics event, so the click is tracked
                            // here before returning.
                            EventTrackAgent.onClick(v);return;
                        }else if (state == 2 || state == 3){
                            map.put("type", "2");
                            JumpActivityUtil.openBookListDetail(getEvnetListener().getFromActivity(), bookList.getBookListId(), null);
                        } else if (state == 0 || state == 1){
                            map.put("type", "1");
                            JumpActivityUtil.openBookListDetail(getEvnetListener().getFromActivity(), bookList.getBookListId(), null);
                        } else if (state == 4 || state == 5){
                            if (state == 4){
                                map.put("type", "3");
                            } else if (state == 5){
                                map.put("type", "4");
                            }
                            // Rejected and removed lists open the editor for this list id instead
                            // of the detail page.
                            JumpActivityUtil.openBookListEdit(getEvnetListener().getFromActivity(), null,
                                    bookList.getBookListId(), null);
                        }
                        RDM.stat("event_D257", map, ReaderApplication.getApplicationImp());
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /**
     * This single layout holds both the top and the list views, and attachView shows one of them.
     */
    @Override
    public int getResLayoutId() {
        return R.layout.qr_my_book_list_card_layout;
    }

    /**
     * Ignores the JSON and reports success, because this card receives its data through the
     * setters.
     */
    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        return true;
    }
}
