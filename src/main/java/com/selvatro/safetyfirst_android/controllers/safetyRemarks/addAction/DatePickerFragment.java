/*
 * Shows a date picker dialog and delivers the chosen date, formatted as yyyy-MM-dd, to the screen
 * that opened it. Arguments supply the preselected date and an activity-type code. onDateSet uses
 * the code to call the matching method on the host activity, or the target fragment's
 * onActivityResult for the export dialog, and then dismisses itself.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.addAction;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.controllers.accidents.details.ActivityAccidentItem;
import com.selvatro.safetyfirst_android.controllers.hotwork.details.ActivityHotWorkDetails;
import com.selvatro.safetyfirst_android.helpers.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private int activityType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar calendar = Calendar.getInstance();
        // Callers must set arguments, because args is used without a null check.
        Bundle args = getArguments();
        String strSelectedDate = args.getString("selected-date");
        // A missing activity-type reads as 0 and is then matched like any other code.
        activityType = args.getInt("activity-type", 0);
        // An absent or empty selected-date leaves the picker on today.
        if (strSelectedDate != null && !strSelectedDate.equals(""))
            calendar.setTime(DateHelper.convertStringToDate(strSelectedDate));

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
        // is needed.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The picker's month is zero-based too, so March arrives as 2 and goes straight into
        // Calendar.set.
        calendar.set(year, month, dayOfMonth);

        // The pattern pads month and day to two digits, the same shape DateHelper is given back as
        // selected-date on the next opening.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String selectedDate = simpleDateFormat.format(calendar.getTime());

        // Each branch casts getActivity, so the host must be the class that its code names.
        switch (activityType) {
            case CommonConstants.ACTIVITY_ACCIDENT_DETAILS:
                ((ActivityAccidentItem) getActivity()).onDateOfAccidentSelected(selectedDate);
                break;
            case CommonConstants.ACTIVITY_HOT_WORK_DETAILS:
                ((ActivityHotWorkDetails) getActivity()).onPermitDateSelected(selectedDate);
                break;
            case CommonConstants.ACTIVITY_TYPE_DIALOG_EXPORT:
                Intent intent = new Intent();
                intent.putExtra("selected-date", selectedDate);
                // The export target receives RESULT_OK with the date under "selected-date", the
                // same key used for the input argument.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                break;
            default:
                ((ActivitySafetyItem) getActivity()).onDueDateSelected(selectedDate);
                break;
        }
        dismiss();
    }
}
