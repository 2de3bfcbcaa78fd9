/*
 * Acts as a radio group over the RadioButtons a ConstraintHelper references, keeping at most one
 * of them checked and applying its theme attributes to each. On attach it gathers the buttons by
 * id, settles their checked state and hooks up a shared check listener. A user check then flows
 * through onButtonChecked to selectById, which flips the two buttons, calls the
 * OnCheckedChangedListener and records the new id. Theme-changed events from ThemeManager re-theme
 * the gathered buttons.
 */
package com.qq.reader.module.readpage.readerui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qq.reader.module.readpage.readerui.theme.ReaderUiListener;
import com.qq.reader.module.readpage.readerui.theme.ThemeApplier;
import com.qq.reader.module.readpage.readerui.theme.ThemeAttrs;
import com.qq.reader.module.readpage.readerui.theme.ThemeManager;
import com.xx.reader.R;
import com.ixlefen.skinengine.SkinnableView;

/**
 * A radio group which apply theme attrs for its radio buttons.
 */
public class ThemeRadioGroup extends ConstraintHelper implements SkinnableView {

    /**
     * Keyed by view id, so selectById can look up the old and new buttons directly.
     */
    private SparseArray<RadioButton> buttons = new SparseArray<>();

    /**
     * -1 means no button is selected yet.
     */
    private int checkedId = -1;
    private int previousCheckedId = -1;
    /**
     * True only while selectById changes button states, so that the setChecked calls it makes are
     * not taken as new user checks.
     */
    private boolean suppressCheck = false;

    private OnCheckedChangedListener checkedListener;
    private final ReaderUiListener themeListener = ((eventType, data) -> {
        // 1: theme changed
        if (eventType == 1) {
            onThemeChanged();
        }
    });

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private ThemeAttrs.ThemeAttrSet themeAttrs;

    public ThemeRadioGroup(Context context) {
        super(context);
        // Built in each constructor, so it exists before any button is gathered on attach.
        checkedChangeListener = (buttonView, isChecked) -> onButtonChecked(buttonView, isChecked);
        registerListener();
    }

    public ThemeRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedChangeListener = (buttonView, isChecked) -> onButtonChecked(buttonView, isChecked);
        registerListener();
    }

    public ThemeRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkedChangeListener = (buttonView, isChecked) -> onButtonChecked(buttonView, isChecked);
        registerListener();
    }

    private void registerListener() {
        ThemeManager.getInstance().addListener(themeListener);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        mUseViewMeasure = false;
        // Read during init, which the ConstraintHelper constructors call before this class's field
        // initializers; themeAttrs has no initializer, so the value survives.
        themeAttrs = ThemeAttrs.obtain(getContext(), attrs);
    }

    final void onButtonChecked(CompoundButton button, boolean checked) {
        if (suppressCheck) return;

        // Uncheck events are ignored, because a button is only unchecked as the result of another
        // button being selected.
        if (checked) {
            checkView(button);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        collectButtons(); // buttons in the ConstraintLayout.
        applyTheme();
    }

    private void collectButtons() {
        ViewParent parent = getParent();
        if (!(parent instanceof ConstraintLayout)) return;

        View[] viewList = getViews((ConstraintLayout) parent);
        for (View view : viewList) {
            if (view instanceof RadioButton) {
                view.setTag(R.string.qk, 1);
                RadioButton child = (RadioButton) view;
                buttons.put(view.getId(), child);

                // The first checked button found wins only when no id was selected before attach.
                // For example, with A unchecked and B and C checked, checkedId becomes B and C is
                // unchecked below.
                if (checkedId == -1 && child.isChecked()) {
                    // If one of its radio children is checked, set checkedId.
                    checkedId = child.getId();
                }

                // Radio group may contain one checked radio button.
                boolean checked = child.getId() == checkedId;
                child.setChecked(checked);
                // The listener is set after setChecked, so settling the initial state triggers no
                // selection callback.
                child.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    private void onThemeChanged() {
        applyTheme();
    }

    private void applyTheme() {
        final int countOfViews = buttons.size();
        for (int i = 0; i < countOfViews; i++) {
            try {
                ThemeApplier.apply(themeAttrs, buttons.valueAt(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Register a callback to be invoked when the checked radio
     * changes in this group.
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        checkedListener = listener;
    }

    /**
     * Make the target selected and
     * trigger changes of its state.
     * @param view the target view.
     */
    public void checkView(View view) {
        selectById(view.getId());
    }

    /**
     * Make the target selected and
     * trigger changes of its state.
     * @param viewId id of the target view.
     */
    public void selectById(int viewId) {
        // Selecting the current id again returns without touching any button or calling the
        // listener.
        if (checkedId == viewId) return;

        // set button state
        suppressCheck = true;

        // With checkedId at -1 there is no previous button. An id that was never gathered also
        // yields null and is skipped, yet it still becomes checkedId below.
        RadioButton previousButton = buttons.get(checkedId);
        RadioButton currentButton = buttons.get(viewId);
        if (previousButton != null) previousButton.setChecked(false);
        if (currentButton != null) currentButton.setChecked(true);

        // trigger callback to notify state changes.
        if (checkedListener != null) {
            // Runs before checkedId is updated, so getSelectedViewId called inside the callback
            // still returns the old id. An exception from the callback is printed, and the new id
            // is recorded anyway.
            try {
                checkedListener.onSelected(this, viewId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        previousCheckedId = checkedId;
        checkedId = viewId;
        suppressCheck = false;
    }

    public int getSelectedViewId() {
        return checkedId;
    }

    public interface OnCheckedChangedListener {
        void onSelected(ThemeRadioGroup radioGroup, int viewId);
    }
}
