/*
 * Turns the server's crowdfunding message list into notification cards, keeps the cards ordered
 * newest first and mirrors them into the message cache. buildRequestUrl asks only for messages
 * after a per-user stored time. applyJson parses each entry into a MessageNotificationModel
 * wrapped in a MessageNotifyCard, re-sorts the cards, saves the parsed models to the cache and
 * moves the stored time forward. The database load task adds cached cards through addCard without
 * sorting. removeMessage drops matching cards and queues their deletion from the cache.
 */
package com.qq.reader.module.qmessage.crowdfunding.page;

import android.os.Bundle;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.qmessage.crowdfunding.fragment.NativeFragmentOfCrowdfunding;
import com.qq.reader.module.qmessage.data.impl.MessageBaseCard;
import com.qq.reader.module.qmessage.data.impl.MessageNotifyCard;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.qq.reader.module.qmessage.data.model.MessageNotificationModel;
import com.qq.reader.module.qmessage.db.MessageColumnCacheDBHandler;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCrowdfundingPage extends NativeCommonServerPage{

    /**
     * Orders cards by model create time, newest first. For times 200 and 100 it returns -1, so the
     * card with 200 comes first. Null cards, cards that are not MessageBaseCard and any exception
     * while reading models all compare as equal.
     */
    private static final Comparator<BaseCard> timeDescComparator = new Comparator<BaseCard>() {

        @Override
        public int compare(BaseCard cardLeft, BaseCard cardRight) {
            if (null == cardLeft || null == cardRight)
                return 0;
            MessageBaseModel modelLeft;
            MessageBaseModel modelRight;
            try {
                modelLeft =  ((MessageBaseCard) cardLeft).getModel();
                modelRight = ((MessageBaseCard) cardRight).getModel();

                long  timeLeft  = modelLeft.getCreateTime();
                long timeRight = modelRight.getCreateTime();
                if (timeLeft == timeRight)
                    return 0;
                return timeLeft < timeRight ? 1 : -1;
            } catch (Exception e) {
                return 0;
            }
        }
    };

    public MessageCrowdfundingPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public boolean addMore(IAddMoreAble addmore) {
        // The base merge runs first, then every card is re-sorted so that newly added cards fall
        // into time order. It returns true whatever the base call returned.
        super.addMore(addmore);
        Collections.sort(cards, timeDescComparator);
        return true;
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // Asks only for messages after the per-user last create time; applyJson moves that
        // value forward after each response.
        String url = OldServerUrl.BASE_URL +"crowdfunding/getmsg?createTime=" + Config.UserConfig.getLastCreateTime(LoginManager.getLoginUser().getUserId());
        return url;
    }

    /**
     * The body is empty, so nothing from the other page is copied into this one.
     */
    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean pageIsBlank) {

    }

    @Override
    protected void parseExtra(JSONObject json, JSONObject json1) {

    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        // A missing or non-array messages field leaves messageModels empty. The sort, the empty
        // cache save and the timestamp update still run.
        JSONArray jsonMessages = json.optJSONArray("messages");
        List<MessageBaseModel> messageModels = new ArrayList<>();
        if (jsonMessages != null) {
            for (int i = 0; i < jsonMessages.length(); i++) {
                try {
                    // If data or sender is missing, the chained optString calls throw. The catch
                    // then logs the error and skips only that entry, before it is added to
                    // messageModels or cards.
                    JSONObject cardJson = jsonMessages.optJSONObject(i);
                    MessageNotificationModel model = new MessageNotificationModel();
                    model.fromJson(cardJson);

                    JSONObject data = cardJson.optJSONObject("data");
                    String content = data.optString("content");
                    String sender_title = data.optJSONObject("sender").optString("title");
                    String sender_name = data.optJSONObject("sender").optString("nickname");
                    String icon = data.optJSONObject("sender").optString("icon");
                    String img = data.optString("img");
                    // isManito is true only when the sender's isManito equals exactly 1. An absent
                    // field counts as 0.
                    boolean isManito = data.optJSONObject("sender").optInt("isManito", 0) == 1;
                    String authorid = data.optJSONObject("sender").optString("authorid");
                    String userid = data.optJSONObject("sender").optString("userid");
                    String target = cardJson.optString("target").trim();
                    long mid = cardJson.optLong("mid");

                    model.setCreateTime(cardJson.optLong("ctime"));
                    model.setMid(mid);
                    model.setContent(content);
                    model.setSenderTitle(sender_title);
                    model.setSenderNickname(sender_name);
                    model.setSenderIcon(icon);
                    model.setImg(img);
                    model.setManito(isManito);
                    model.setAuthorId(authorid);
                    model.setUserId(userid);
                    model.setTarget(target);
                    model.setRawJson(cardJson.toString());

                    // type defaults to 1 when the field is absent. subtype and sumtype fall back
                    // to 0.
                    int type = cardJson.optInt("type", 1);
                    int subtype = cardJson.optInt("subtype");
                    long sumtype = cardJson.optLong("sumtype");
                    model.setType(type);
                    model.setSumType(sumtype);
                    model.setSubType(subtype);
                    // Every message parsed from the server is stored as already read.
                    model.setRead(true);

                    MessageNotifyCard card = new MessageNotifyCard(this);
                    card.setModel(model);
                    card.setEventListener(getEventListener());
                    messageModels.add(model);
                    this.cards.add(card);
                } catch (Exception e) {
                    Logger.w("MessageCardBuilder", e.getMessage());
                }
            }
        }
        Collections.sort(cards, timeDescComparator);
        // Only entries that parsed fully are saved. The save is called directly on the calling
        // thread, not through a queued task.
        MessageColumnCacheDBHandler.getInstance().saveMessages(messageModels);
        // The stored time is the device clock at parse time, not the newest ctime in the response.
        // The next request therefore starts from this moment.
        Config.UserConfig.setLastCreateTime(LoginManager.getLoginUser().getUserId(), System.currentTimeMillis());
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * Appends without sorting, so cached cards keep the order that getLatestMessages returned.
     */
    public void addCard(MessageNotifyCard card) {
        cards.add(card);
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfCrowdfunding.class;
    }

    /**
     * Removes every card whose message id matches and queues one cache deletion for each match.
     * The iterator's remove keeps the loop valid while the list shrinks. A card that is not a
     * MessageBaseCard fails the cast after next(), so it is logged and the loop continues.
     */
    public void removeMessage(long msgId) {
        for (Iterator<BaseCard> it = cards.iterator(); it.hasNext();) {
            try {
                MessageBaseCard card = (MessageBaseCard) it.next();
                if (card.getModel().getMessageId() == msgId) {
                    it.remove();
                    final long msgId2 = msgId;
                    ReaderDBTask dbTask = new ReaderDBTask() {
                        @Override
                        public void run() {
                            super.run();
                            MessageColumnCacheDBHandler.getInstance().deleteMessage(msgId2);
                        }
                    };
                    ReaderTaskHandler.getInstance().addTask(dbTask);
                }
            } catch (Exception e) {
                Logger.w("MessageCrowdfundingPage", e.getMessage());
            }
        }

    }

}
