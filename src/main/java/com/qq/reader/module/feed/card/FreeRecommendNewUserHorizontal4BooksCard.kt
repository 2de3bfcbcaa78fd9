/*
 * New-user feed card with four horizontal books under a big title. Random rotation of the last
 * item depends on the new-user stage.
 */
package com.qq.reader.module.feed.card

import com.qq.reader.appconfig.Config
import com.qq.reader.common.mission.NewUserOptimizeUtil
import com.xx.reader.R

public class FreeRecommendNewUserHorizontal4BooksCard : FeedHor4BookCard {
    /**
     * A non-numeric stage counts as 0. For stages 1 to 9 with optimization enabled, random
     * rotation is off: stage "3" gives false, while stage "12" gives true.
     */
    override fun isLastRandomEnabled(): Boolean {
        val newUserStage = Config.UserConfig.getNewUserStage().toIntOrNull() ?: 0
        return !((newUserStage >= 1 && newUserStage <10) && NewUserOptimizeUtil.isOptimizeEnabled())
    }

    /**
     * Padding is cleared on all sides, and the top corners get radius 20.
     */
    override fun isNeedCustomCardDecoration(): Boolean {
        val decorationModel = bindPage.getDecoration().build()
        decorationModel.setPaddingBottom(0)
        decorationModel.setPaddingRight(0)
        decorationModel.setPaddingLeft(0)
        decorationModel.setPaddingTop(0)
        decorationModel.setRadiusTopLeft(20)
        decorationModel.setRadiusTopRight(20)
        setCardDecorationModel(decorationModel)
        return true
    }

    /**
     * The random index is always advanced. The view is rebound only once it exists.
     */
    public override fun refresh() {
        updateRandomIndex();
        if (cardRootView != null) {
            attachView();
        }
    }

    override fun getResLayoutId(): Int {
        return R.layout.qr_card_layout_feed_hor_4_with_big_title
    }

    protected constructor() : super(null, 0, 0)
}
