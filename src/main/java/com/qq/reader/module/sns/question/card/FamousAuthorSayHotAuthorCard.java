/*
 * Renders up to three hot authors, each in an author state view with an icon and a question button
 * inside a tappable container. parseData builds one AuthorData per "authors" entry and gives any
 * author without a description a randomly chosen default line. attachView hides all three author
 * views, then binds and shows the first min(3, list size) in order. Tapping the icon opens the
 * author's home page, while the button and the container both open the author's question page; all
 * three taps report the same statistics event. The title is shown with no right icon or text.
 */
package com.qq.reader.module.sns.question.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.question.card.view.AudioAuthorStateView;
import com.qq.reader.module.sns.question.data.AuthorData;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamousAuthorSayHotAuthorCard extends BaseCard implements FamousAuthorSayCardInfoSetter {
    private String title;

    private int position;
    private boolean bottomDividerVisible;

    /**
     * Indexed together with containerIds, so slot i pairs authorViewIds[i] with containerIds[i].
     * Both arrays must keep the same length and order.
     */
    private int[] authorViewIds = new int[] {
        R.id.hot_author_a, R.id.hot_author_b,R.id.hot_author_c
    };

    private int[] containerIds = new int[] {R.id.ll_container_0,R.id.ll_container_1,R.id.ll_container_2};

    /**
     * Only ever appended to in parseData and never cleared.
     */
    private List<AuthorData> authors = new ArrayList<>();

    /**
     * Fallback descriptions. One is picked at random for each author whose description is empty.
     */
    private String[] defaultDescriptions = new String[] {
        "提个让我刻骨铭心的问题，咱们的缘分就开始了",
        "想知道更多隐藏剧情吗？给你个机会，戳一下右边的提问按钮试试",
        "想要听听我的声音？没问题，向我提问，我也有话对你说"
    };

    public FamousAuthorSayHotAuthorCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    @Override
    public void attachView() {
        if (getCardRootView() == null) {
            return;
        }

        // Hides all three views first, so views filled by an earlier bind with more authors do not
        // stay visible.
        for (int i = 0; i < authorViewIds.length; i++) {
            ViewHolder.findCachedView(getCardRootView(), authorViewIds[i]).setVisibility(View.GONE);
        }

        // With five authors resultCount is 3; with two it is 2 and the third view stays hidden.
        int resultCount = Math.min(authorViewIds.length, authors.size());

        for (int i = 0; i < resultCount; i++) {
            AudioAuthorStateView audioAuthorStateView =
                (AudioAuthorStateView) ViewHolder.findCachedView(getCardRootView(), authorViewIds[i]);
            AuthorData authorData = authors.get(i);
            audioAuthorStateView.setVisibility(View.VISIBLE);
            audioAuthorStateView.setAuthorData(authorData, false);

            // Final copy captured by the three listeners, so each slot opens its own author.
            final AuthorData author = authorData;
            audioAuthorStateView.setIconListener(new INoDoubleOnClickListener() {
                @Override public void onNoDoubleClick(View view) {
                    // The author id is converted to a string for the home page, while the question
                    // page receives it as is.
                    JumpActivityUtil.goToAuthorHomePage(getEvnetListener().getFromActivity(), true, String.valueOf(author.getAuthorId()),
                        author.getAuthorName(), author.getAuthorIcon());
                    RDM.stat("event_z483", null, ReaderApplication.getApplicationImp());
                }
            });
            audioAuthorStateView.setButttonListener(new INoDoubleOnClickListener() {
                @Override public void onNoDoubleClick(View view) {
                    JumpActivityUtil.goToAuthorQuestionPage(getEvnetListener().getFromActivity(), author.getAuthorId());
                    RDM.stat("event_z483", null, ReaderApplication.getApplicationImp());
                }
            });
            // The whole container row opens the same question page as the button.
            ViewHolder.findCachedView(getCardRootView(), containerIds[i])
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        JumpActivityUtil.goToAuthorQuestionPage(getEvnetListener().getFromActivity(), author.getAuthorId());
                        RDM.stat("event_z483", null, ReaderApplication.getApplicationImp());
                        EventTrackAgent.onClick(v);
                    }
                });
        }

        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        unifyCardTitle.setTitle(title);
        unifyCardTitle.setPadding(YWCommonUtil.dpToPx(16.0F), 0, YWCommonUtil.dpToPx(16.0F), 0);

        // Hides both right-side title elements, so this card's title has no "look more" action.
        unifyCardTitle.setRightIconVisibility(View.GONE);
        unifyCardTitle.setRightTextVisibility(View.GONE);
        unifyCardTitle.resetStyle();

        // Set through setTopTagVisible. False uses GONE, so the divider takes no space.
        if (bottomDividerVisible) {
            ViewHolder.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.GONE);
        }
        RDM.stat("event_z482", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void setCardPosition(int position) {
        this.position = position;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        title = jSONObject.optString("title");

        JSONArray array = jSONObject.optJSONArray("authors");
        int length = array.length();

        // One generator per parse. Each empty description draws independently, so two authors can
        // get the same line.
        Random random = new Random();

        for (int i = 0; i < length; i++) {
            JSONObject item = array.optJSONObject(i);
            AuthorData authorData = new AuthorData();
            authorData.parseData(item);
            // A null description and an empty one both count as missing.
            if (TextUtils.isEmpty(authorData.getDescription())) {
                // nextInt(3) returns 0, 1 or 2, which is always a valid index into the three
                // defaults.
                authorData.setDescription(defaultDescriptions[random.nextInt(defaultDescriptions.length)]);
            }
            authors.add(authorData);
        }
        // Always reports success.
        return true;
    }

    @Override
    public void setTopTagVisible(boolean visible) {
        this.bottomDividerVisible = visible;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_famous_author_say_hot_author;
    }
}
