/*
 * Shows up to four fan profiles in fixed slots from the inflated layout, filling one
 * FansProfileView per id in profileIds, in order, from a user list.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.util.List;

public class FansProfileArrowView extends HookLinearLayout {

    /**
     * Slot order for users. Users after the fourth are not shown.
     */
    private int[] profileIds = {
        R.id.profile1,
        R.id.profile2,
        R.id.profile3,
        R.id.profile4,
    };

    public FansProfileArrowView(Context context) {
        this(context, null);
    }

    public FansProfileArrowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansProfileArrowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        View.inflate(context, R.layout.fansclub_profile_arrow_layout, this);
    }

    /**
     * Returns false and leaves every slot as it was when the card is null or the list is null or
     * empty. Each slot with a user and a successful bind becomes visible. The other slots become
     * INVISIBLE and keep their space, so two users leave slots 3 and 4 invisible.
     */
    public boolean bindProfiles(BaseCard card, List<FansProfileView.FansProfileBean> users, FansProfileView.OnProfileStatListener statListener) {
        if (card == null || users == null || users.size() == 0) {
            return false;
        }

        int size = users.size();
        for(int i = 0; i < profileIds.length; ++i) {
            // Each id must resolve to a FansProfileView in the layout, because the result is used
            // without a null check.
            FansProfileView profileView = ViewHolder.findCachedView(this, profileIds[i]);
            boolean hasUser = false;
            if (i < size) {
                FansProfileView.FansProfileBean bean = users.get(i);
                hasUser = profileView.bindProfile(card, bean, statListener);
            }

            profileView.setVisibility(hasUser ? View.VISIBLE : View.INVISIBLE);
        }

        return true;
    }
}
