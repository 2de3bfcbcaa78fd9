/*
 * Maps the idea-count radio group to the menu listener: the close button passes true to
 * onIdeaPraiseChanged and the open button false, while any other id is only tracked, as every
 * change is.
 */
package com.qq.reader.view;

import android.widget.RadioGroup;

import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

class IdeaCountCheckListener implements RadioGroup.OnCheckedChangeListener {
    BottomPopupMenuOfIdea owner;

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
            case R.id.bottom_menu_idea_count_close:
                owner.listener.onIdeaPraiseChanged(true);
                break;
            case R.id.bottom_menu_idea_count_open:
                owner.listener.onIdeaPraiseChanged(false);
                break;
            default:
                break;
        }

        EventTrackAgent.trackRadioGroupCheck(group, id);
    }
}
