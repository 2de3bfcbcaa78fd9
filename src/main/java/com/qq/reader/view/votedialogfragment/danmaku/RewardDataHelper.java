/*
 * Holds a static reward catalogue and a tier picker for reward danmaku. The static block fills
 * rewardItems. Each entry's avatar field holds a number string that findRewardItem parses and
 * compares with a danmaku's vote count. pickStyle maps ticket counts and vote count to one of five
 * tiers, taking night-mode variants when NightModeConfig.f is set. DanmakuPrepareListener is the
 * callback shared by DanmakuPrepareFunc and DanmakuPrepareSubscriber.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.view.votedialogfragment.VoteItemBean;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class RewardDataHelper {
    /**
     * Public and mutable, so any change here affects every later findRewardItem lookup.
     */
    public static List<VoteItemBean> rewardItems = new ArrayList<VoteItemBean>();
    /**
     * pickStyle reads day styles from indexes 0 to 4 and night styles from 5 to 9.
     */
    private static int[] styleIds = new int[0];

    static {
        // Each entry sets author as its name, avatar as its number string and status as a
        // default-content string resource. Some entries also set title.
        VoteItemBean voteItem = new VoteItemBean();
        voteItem.author = "鲜花";
        voteItem.avatar = "100";
        voteItem.status = R.string.danmaku_def_content_100;
        rewardItems.add(voteItem);

        VoteItemBean voteItem2 = new VoteItemBean();
        voteItem2.author = "催更符";
        voteItem2.avatar = "588";
        voteItem2.status = R.string.danmaku_def_content_588;
        rewardItems.add(voteItem2);

        VoteItemBean voteItem3 = new VoteItemBean();
        voteItem3.author = "递刀片";
        voteItem3.avatar = "999";
        voteItem3.status = R.string.danmaku_def_content_999;
        rewardItems.add(voteItem3);

        VoteItemBean voteItem4 = new VoteItemBean();
        voteItem4.author = "灵感药丸";
        voteItem4.avatar = "1888";
        voteItem4.status = R.string.danmaku_def_content_1888;
        rewardItems.add(voteItem4);

        VoteItemBean voteItem7 = new VoteItemBean();
        voteItem7.author = "填坑铲";
        voteItem7.avatar = "10000";
        voteItem7.status = R.string.danmaku_def_content_10000;
        voteItem7.title = "赠投1月票";
        rewardItems.add(voteItem7);

        VoteItemBean voteItem5 = new VoteItemBean();
        voteItem5.author = "榜上有名";
        voteItem5.avatar = "500000";
        voteItem5.status = R.string.danmaku_def_content_500000;
        voteItem5.title = "赠投50月票";
        rewardItems.add(voteItem5);

        VoteItemBean voteItem12 = new VoteItemBean();
        voteItem12.author = "能量饮料";
        voteItem12.avatar = "200";
        voteItem12.status = R.string.danmaku_def_content_200;
        rewardItems.add(voteItem12);

        VoteItemBean voteItem9 = new VoteItemBean();
        voteItem9.author = "汤圆";
        voteItem9.avatar = "1108";
        voteItem9.status = R.string.danmaku_def_content_1108;
        rewardItems.add(voteItem9);

        VoteItemBean voteItem10 = new VoteItemBean();
        voteItem10.author = "打电话";
        voteItem10.avatar = "6666";
        voteItem10.status = R.string.danmaku_def_content_6666;
        rewardItems.add(voteItem10);

        VoteItemBean voteItem6 = new VoteItemBean();
        voteItem6.author = "码字神器";
        voteItem6.avatar = "50000";
        voteItem6.status = R.string.danmaku_def_content_50000;
        voteItem6.title = "赠投5月票";
        rewardItems.add(voteItem6);

        VoteItemBean voteItem8 = new VoteItemBean();
        voteItem8.author = "按摩椅";
        voteItem8.avatar = "100000";
        voteItem8.status = R.string.danmaku_def_content_100000;
        voteItem8.title = "赠投10月票";
        rewardItems.add(voteItem8);

        VoteItemBean voteItem11 = new VoteItemBean();
        voteItem11.author = "奖杯";
        voteItem11.avatar = "1000000";
        voteItem11.status = R.string.danmaku_def_content_1000000;
        voteItem11.title = "赠投100月票";
        rewardItems.add(voteItem11);
    }

    /**
     * Tiers are tested in order and the first match wins. For example, monthly 2 with votes 500
     * matches the first tier, because 500 falls within 1 to 999.
     */
    public static int pickStyle(DanmakuData data) {
        int monthlyTicketCount = data.getMonthTicketCount();
        int voteCount = data.getVoteCount();
        int recommendTicketCount = data.getRecommendTicketCount();
        if(monthlyTicketCount == 1 || recommendTicketCount == 1 || voteCount > 0 && voteCount < 1000) {
            return NightModeConfig.f ? styleIds[5] : styleIds[0];
        }
        if(monthlyTicketCount == 2 || recommendTicketCount == 2 || voteCount >= 1000 && voteCount < 10000) {
            return NightModeConfig.f ? styleIds[6] : styleIds[1];
        }
        if(monthlyTicketCount == 3 || recommendTicketCount == 3 || voteCount >=10000 && voteCount < 500000) {
            return NightModeConfig.f ? styleIds[7] : styleIds[2];
        }
        if(monthlyTicketCount == 4 || recommendTicketCount == 4 || voteCount >= 500000){
            return NightModeConfig.f ? styleIds[8] : styleIds[3];
        }
        // Reached only when no earlier tier matched, for example monthly 7 with no votes.
        if(monthlyTicketCount >= 5 || recommendTicketCount >= 5) {
            return NightModeConfig.f ? styleIds[9] : styleIds[4];
        }
        // With all counts zero, the first day style is returned, even in night mode.
        return styleIds[0];
    }

    /**
     * Linear scan that parses each avatar string on every call. For example, votes 588 return the
     * second entry, while 500 returns null. All avatar strings must be valid integers, or parseInt
     * throws.
     */
    public static VoteItemBean findRewardItem(DanmakuData data) {
        for(int i = 0; i < rewardItems.size(); i++) {
            if(data.getVoteCount() == Integer.parseInt(rewardItems.get(i).avatar)) {
                return rewardItems.get(i);
            }
        }
        return null;
    }

    /**
     * intercept is consulted before images load and again before onPrepared, so it should give the
     * same answer both times.
     */
    public interface DanmakuPrepareListener {
        /**
         * Called with a danmaku whose images have been loaded.
         * @param danmaku the prepared danmaku
         */
        void onPrepared(Danmaku danmaku);
        /**
         * @param danmaku the danmaku about to be prepared
         * @return true to skip preparing this danmaku
         */
        boolean intercept(Danmaku danmaku);
    }

    public static class RewardRankItem {
    }
}
