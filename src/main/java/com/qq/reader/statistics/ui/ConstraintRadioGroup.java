package com.qq.reader.statistics.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintHelper;

/**
 * A radio group for radio buttons laid out anywhere in a ConstraintLayout (a RadioGroup only takes
 * its direct children): like a Group it names its buttons in constraint_referenced_ids, and of those
 * at most one is checked. It remembers the choice before the last change, so a change can be undone.
 * The listener gets each new checked id (its group argument is null: this is no RadioGroup).
 */
public class ConstraintRadioGroup extends ConstraintHelper {

    private int selectedId = View.NO_ID;
    private int previousId = View.NO_ID;
    private boolean updating;
    private boolean hooked;
    private RadioGroup.OnCheckedChangeListener listener;

    private final CompoundButton.OnCheckedChangeListener buttonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (updating) {
                return;
            }
            if (isChecked) {
                select(buttonView.getId());
            } else if (buttonView.getId() == selectedId) {
                // A checked button of a radio group stays checked when it is tapped again.
                updating = true;
                buttonView.setChecked(true);
                updating = false;
            }
        }
    };

    public ConstraintRadioGroup(Context context) {
        super(context);
    }

    public ConstraintRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        hookButtons();
    }

    public void setOnCheckedChangedListener(RadioGroup.OnCheckedChangeListener listener) {
        this.listener = listener;
        hookButtons();
    }

    /** The id of the checked button, or View.NO_ID when none is. */
    public int getSelectedViewId() {
        return selectedId;
    }

    /** Checks button (one of the group's) and unchecks the others. */
    public void c(CompoundButton button) {
        hookButtons();
        if (button != null) {
            select(button.getId());
        }
    }

    /** Undoes the last change: the button checked before it is checked again (or none, if none was). */
    public void d() {
        select(previousId);
    }

    private void select(int id) {
        if (id == selectedId) {
            return;
        }
        previousId = selectedId;
        selectedId = id;
        updating = true;
        for (int ref : getReferencedIds()) {
            CompoundButton b = findButton(ref);
            if (b != null) {
                b.setChecked(ref == id);
            }
        }
        updating = false;
        if (listener != null) {
            listener.onCheckedChanged(null, id);
        }
    }

    private void hookButtons() {
        if (hooked) {
            return;
        }
        for (int ref : getReferencedIds()) {
            CompoundButton b = findButton(ref);
            if (b != null) {
                hooked = true;
                b.setOnCheckedChangeListener(buttonListener);
                if (b.isChecked() && selectedId == View.NO_ID) {
                    selectedId = ref;
                }
            }
        }
    }

    private CompoundButton findButton(int id) {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            View v = ((View) parent).findViewById(id);
            if (v instanceof CompoundButton) {
                return (CompoundButton) v;
            }
        }
        return null;
    }
}
