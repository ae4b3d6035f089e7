/*
 * Toggles a day or repeat option on the edit screen when one of its buttons is tapped, keeping the
 * activity's selection lists and button colors in step. Each button carries its value as a string
 * tag; mode 0 treats it as an integer day, any other mode as a repeat option string. Selecting
 * anything also switches the reminder on.
 */
package com.brisavan.todoreminderpro;

import android.view.View;
import android.widget.TextView;

public final class TagClickListener
implements View.OnClickListener
{
    public final int mode;
    public final EditActivity activity;
    
    public TagClickListener(EditActivity activity, int mode) {
        this.mode = mode;

        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                TextView dayButton = (TextView) view;
                // The tag must hold a decimal integer; parseInt throws otherwise.
                int value = Integer.parseInt((String) view.getTag());

                if (activity.selectedDaysList.contains(value)) {
                    // The Integer cast makes List.remove take the value as an object; a bare int
                    // would remove by index instead.
                    activity.selectedDaysList.remove((Integer)value);
                    dayButton.setTextColor((ThemeAttributes.resolveThemeValue(activity, R.attr.customTextColor)));
                } else {
                    activity.selectedDaysList.add((Integer)value);

                    if (!activity.reminderSwitch.isChecked())
                        activity.reminderSwitch.setChecked(true);
                    activity.highlightDayButton(dayButton);
                }

                // Only the day mode refreshes the due-date label after a toggle.
                activity.updateDueDateLabel();
                
                return;
            }
            default: {
                TextView optionButton = (TextView) view;

                String tag = (String) view.getTag();
                if (activity.repeatOptionList.contains(tag)) {
                    activity.repeatOptionList.remove(tag);
                    optionButton.setTextColor((ThemeAttributes.resolveThemeValue(activity, R.attr.customTextColor)));
                }
                else {
                    activity.repeatOptionList.add(tag);
                    
                    if (!activity.reminderSwitch.isChecked()) {
                        activity.reminderSwitch.setChecked(true);
                    }
                        
                    activity.highlightDayButton(optionButton);
                }
            }
        }
    }
}
