/*
 * A ConstraintHelper that makes the RadioButtons referenced in its parent ConstraintLayout act as
 * one single-choice group, and themes them. On attach, collectRadioButtons stores the buttons by
 * id, tags them, syncs their initial checked state and installs a shared listener. A user check
 * goes from onButtonChecked to setCheckedId, which swaps the checked buttons, notifies the
 * listener and then records the ids. Theme event type 1 re-applies styling to the stored buttons.
 */
package com.qq.reader.module.readerui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qq.reader.module.readerui.theme.ThemeAttrHelper;
import com.qq.reader.module.readerui.theme.ThemeEventReceiver;
import com.qq.reader.module.readerui.theme.ThemeHelper;
import com.qq.reader.module.readerui.theme.ThemeManager;
import com.xx.reader.R;
import com.ixlefen.skinengine.IThemeAble;

public class ThemeRadioGroup extends ConstraintHelper implements IThemeAble {
    private final ThemeEventReceiver themeReceiver = (eventType, data) -> onThemeEvent(eventType, data);
    /**
     * Keyed by view id. A second button with the same id replaces the first.
     */
    private SparseArray<RadioButton> radioButtons;
    /**
     * -1 means no selection. This is the value getSelectedViewId returns.
     */
    private int checkedId = -1;
    /**
     * Set to the old checkedId just before checkedId changes in setCheckedId.
     */
    private int previousCheckedId = -1;

    /**
     * 切换选中状态期间忽略按钮自身的选中回调
     */
    private boolean ignoreCheckChange = false;
    private ThemeAttrHelper.ThemeAttr themeAttr;
    private OnCheckedChangeListener checkedChangeListener;
    private CompoundButton.OnCheckedChangeListener checkedListener = (buttonView, isChecked) -> onButtonChecked(buttonView, isChecked);
    
    public ThemeRadioGroup(Context context) {
        super(context);
        radioButtons = new SparseArray<>();
        registerThemeReceiver();
    }

    public ThemeRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        radioButtons = new SparseArray<>();
        registerThemeReceiver();
    }
    public ThemeRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radioButtons = new SparseArray<>();
        registerThemeReceiver();
    }

    /**************************************************************
     * private method
     **************************************************************/
    private void onThemeEvent(int eventType, ThemeManager.ThemeData data) {
        if (eventType == 1) {
            onThemeUpdated();
        }
    }

    private void registerThemeReceiver() {
        ThemeManager.getInstance().registerReceiver(themeReceiver);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        this.mUseViewMeasure = false;
        // Assigned in init, which runs from the super constructor, so this field must not get an
        // initializer.
        themeAttr = ThemeAttrHelper.fromAttributes(getContext(), attrs);
    }

    private void onButtonChecked(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckChange) {
            return;
        }
        // Only a button becoming checked selects it. For example, tapping B while A is checked
        // calls setCheckedId(B). The resulting A.setChecked(false) callback is then suppressed by
        // the flag.
        if(isChecked){
            checkView(buttonView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        collectRadioButtons();
        applyTheme();
    }

    private void collectRadioButtons() {
        if (!(getParent() instanceof ConstraintLayout)) {
            return;
        }
        ConstraintLayout layout = (ConstraintLayout) getParent();
        for (View view : getViews(layout)) {
            if (view instanceof RadioButton) {
                view.setTag(R.string.ignore_skin, 1);
                RadioButton button = (RadioButton) view;
                radioButtons.put(view.getId(), button);
                // The first checked button wins. If A and B are both checked in XML, checkedId
                // takes A's id and B is unchecked on the next line. An id already set through
                // setCheckedId before attach is kept.
                if (checkedId == -1 && button.isChecked()) {
                    checkedId = button.getId();
                }
                button.setChecked(button.getId() == checkedId);
                // Installed after the sync, so on first attach the initial setChecked calls do not
                // reach onButtonChecked.
                button.setOnCheckedChangeListener(checkedListener);
            }
        }
    }

    private void onThemeUpdated() {
        applyTheme();
    }

    private void applyTheme() {
        for (int i = 0, size = radioButtons.size(); i < size; i++) {
            try {
                ThemeHelper.applyToView(themeAttr, radioButtons.valueAt(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void setOnCheckedChangedListener(OnCheckedChangeListener listener){
        this.checkedChangeListener = listener;
    }

    public void checkView(View view) {
        setCheckedId(view.getId());
    }

    public void setCheckedId(int id) {
        // Re-selecting the current id is a no-op and does not notify the listener.
        if (checkedId == id) {
            return;
        }
        ignoreCheckChange = true;

        // get returns null for -1 or an id with no collected button. Only the other button then
        // changes, but checkedId still becomes id.
        RadioButton currentBtn = radioButtons.get(checkedId);
        RadioButton targetBtn = radioButtons.get(id);
        if(currentBtn != null){
            currentBtn.setChecked(false);
        }
        if(targetBtn != null){
            targetBtn.setChecked(true);
        }

        // Called before checkedId changes, so getSelectedViewId inside the callback still returns
        // the old id.
        if (checkedChangeListener != null) {
            try {
                checkedChangeListener.onCheckedChanged(this, id);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        this.previousCheckedId = checkedId;
        checkedId = id;
        ignoreCheckChange = false;
    }

    public int getSelectedViewId() {
        return checkedId;
    }

    public interface OnCheckedChangeListener {

        /**
         * checkedView is the newly selected id. The group's own id still holds the old value
         * during this call.
         */
        void onCheckedChanged(ThemeRadioGroup group, int checkedView);
    }
}
