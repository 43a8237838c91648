/*
 * Shows a time-window schedule in a dialog: its name, its start and end times, the modes applied
 * at each end, the weekdays it runs on, and a button to toggle it. newInstance stores the entity
 * and the two modes as Serializable arguments. onCreateDialog reads them back, formats the times
 * according to the device clock setting, builds a comma-separated day list from two resource
 * arrays and wires the buttons. Toggling goes out through the base class's listener with the
 * inverted enabled flag, after which the dialog closes; the entity is not modified here.
 */
package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduleTimeDetailDialog extends BaseCallbackDialog<ScheduleTimeDetailDialog.ScheduleDetailListener> {
    private static final String SCHEDULE = "schedule";
    private static final String START_MODE = "start_mode";
    private static final String END_MODE = "end_mode";

    private ScheduleTimeEntity schedule;
    private ModeEntity startMode;
    private ModeEntity endMode;

    public static ScheduleTimeDetailDialog newInstance(ScheduleTimeEntity scheduleTimeEntity, ModeEntity startModeEntity, ModeEntity endModeEntity) {
        ScheduleTimeDetailDialog dialog = new ScheduleTimeDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SCHEDULE, scheduleTimeEntity);
        bundle.putSerializable(START_MODE, startModeEntity);
        bundle.putSerializable(END_MODE, endModeEntity);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These are read fresh from the arguments each time the dialog is built, so a recreated
        // fragment shows the same schedule; the schedule must be non-null because it is
        // dereferenced throughout.
        schedule = (ScheduleTimeEntity) getArguments().getSerializable(SCHEDULE);
        startMode = (ModeEntity) getArguments().getSerializable(START_MODE);
        endMode = (ModeEntity) getArguments().getSerializable(END_MODE);


        // get the AlertDialog layout
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_schedule_time_detail, null);

        // title
        AppCompatTextView titleTextView = (AppCompatTextView) contentView.findViewById(R.id.text_title);
        titleTextView.setText(schedule.getName());

        // time
        AppCompatTextView startTimeScheduleTextView = (AppCompatTextView) contentView.findViewById(R.id.text_start_time);
        AppCompatTextView startTimeScheduleAMPMTextView = (AppCompatTextView) contentView.findViewById(R.id.text_start_am_pm);
        AppCompatTextView endTimeScheduleTextView = (AppCompatTextView) contentView.findViewById(R.id.text_end_time);
        AppCompatTextView endTimeScheduleAMPMTextView = (AppCompatTextView) contentView.findViewById(R.id.text_end_am_pm);
        // The clock style follows the device setting. A 24-hour device uses the locale's short
        // time format and hides the AM/PM views. Otherwise an "h:mm" time is shown next to a
        // separate "a" marker.
        if (DateFormat.is24HourFormat(getActivity())) {
            java.text.DateFormat timeFormat = SimpleDateFormat.getTimeInstance(java.text.DateFormat.SHORT);
            // Formatting in UTC keeps the shown time independent of the device time zone. A value
            // whose UTC time is 09:30 shows as 9:30 on every device.
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            startTimeScheduleTextView.setText(timeFormat.format(schedule.getStartTime()));
            startTimeScheduleAMPMTextView.setVisibility(View.GONE);
            endTimeScheduleTextView.setText(timeFormat.format(schedule.getEndTime()));
            endTimeScheduleAMPMTextView.setVisibility(View.GONE);
        } else {
            // "h" gives hours 1-12, so 12:05 pm shows as "12:05" with the marker "PM".
            java.text.DateFormat timeFormat = new SimpleDateFormat("h:mm", Locale.getDefault());
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The marker has its own one-field format so it can go into a separate view. It also
            // uses UTC so it agrees with the hour shown beside it.
            java.text.DateFormat amPmFormat = new SimpleDateFormat("a", Locale.getDefault());
            amPmFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            startTimeScheduleTextView.setText(timeFormat.format(schedule.getStartTime()));
            startTimeScheduleAMPMTextView.setText(amPmFormat.format(schedule.getStartTime()));
            startTimeScheduleAMPMTextView.setVisibility(View.VISIBLE);
            endTimeScheduleTextView.setText(timeFormat.format(schedule.getEndTime()));
            endTimeScheduleAMPMTextView.setText(amPmFormat.format(schedule.getEndTime()));
            endTimeScheduleAMPMTextView.setVisibility(View.VISIBLE);
        }

        // start mode
        AppCompatTextView startModeNameTextView = (AppCompatTextView) contentView.findViewById(R.id.text_start_mode);
        // A null mode leaves the view's layout text in place rather than failing.
        if (startMode != null) {
            startModeNameTextView.setText(startMode.getName());
        }

        // end mode
        AppCompatTextView endModeNameTextView = (AppCompatTextView) contentView.findViewById(R.id.text_end_mode);
        if (endMode != null) {
            endModeNameTextView.setText(endMode.getName());
        }

        // valid days
        String validDaysStr = "";
        // Each stored day key is looked up in the key array and replaced by the short name at the
        // same index, so the two arrays must list the days in the same order.
        String[] weekKeys = getResources().getStringArray(R.array.key_list_week);
        String[] shortWeekNames = getResources().getStringArray(R.array.list_week_short);
        for (int i = 0; i < schedule.getValidDays().length; i++) {
            String validDay = schedule.getValidDays()[i];
            for (int j = 0; j < weekKeys.length; j++) {
                if (weekKeys[j].equals(validDay)) {
                    validDaysStr += shortWeekNames[j];
                    // The first match ends the search; a key with no match adds no name.
                    break;
                }
            }
            // The separator goes after every entry except the last, so three days give "Mon, Wed,
            // Fri", and an empty array gives an empty label.
            if (i < schedule.getValidDays().length - 1) {
                validDaysStr += ", ";
            }
        }
        AppCompatTextView validDaysTextView = (AppCompatTextView) contentView.findViewById(R.id.text_schedule_valid_days);
        validDaysTextView.setText(validDaysStr);

        // enable
        AppCompatButton enableButton = (AppCompatButton) contentView.findViewById(R.id.button_enable);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallbackListener() != null) {
                    // Reports the inverted flag, so a disabled schedule sends true. With no
                    // listener the click only closes the dialog.
                    getCallbackListener().onCheckedChanged(schedule, !schedule.isEnable());
                }
                dismiss();
            }
        });
        // The label names the action a click will perform, so an enabled schedule offers Disable.
        if (schedule.isEnable()) {
            enableButton.setText(R.string.disable);
            enableButton.setTextColor(Color.parseColor("#f4f5f5"));
        } else {
            enableButton.setText(R.string.enable);
            enableButton.setTextColor(Color.parseColor("#20a94b"));
        }

        // cancel
        AppCompatButton cancelButton = (AppCompatButton) contentView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // create Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);
        // The layout supplies its own buttons, so the builder adds none.
        return builder.create();
    }

    public interface ScheduleDetailListener {
        void onCheckedChanged(ScheduleTimeEntity scheduleTimeEntity, boolean isChecked);
    }
}
