/*
 * Shows the details of a battery-level schedule in a dialog and lets the user flip its enabled
 * state. A caller builds the dialog through newInstance, which packs the schedule and its two
 * modes into the fragment arguments. onCreateDialog reads them back, fills a custom layout and
 * wires two buttons. The enable button reports the inverted enabled flag to the listener supplied
 * by the base class and then closes the dialog; the schedule object itself is not changed here.
 * The nested interface is what a host implements to receive that toggle.
 */
package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;

public class ScheduleBatteryDetailDialog extends BaseCallbackDialog<ScheduleBatteryDetailDialog.ScheduleDetailListener> {
    /**
     * Argument keys: newInstance writes and onCreateDialog reads under the same names, so both
     * sides must change together.
     */
    private static final String SCHEDULE = "schedule";
    private static final String START_MODE = "start_mode";
    private static final String END_MODE = "end_mode";

    /**
     * These fields are refilled from the arguments on every onCreateDialog call, so a recreated
     * dialog shows the same data without using saved state.
     */
    private ScheduleBatteryEntity schedule;
    private ModeEntity startMode;
    private ModeEntity endMode;

    /**
     * The entities travel as Serializable arguments, so the framework can rebuild the dialog with
     * them later. Either mode may be null, which onCreateDialog tolerates, but the schedule is
     * dereferenced without a check.
     */
    public static ScheduleBatteryDetailDialog newInstance(ScheduleBatteryEntity schedule, ModeEntity startModeEntity, ModeEntity endModeEntity) {
        ScheduleBatteryDetailDialog dialog = new ScheduleBatteryDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SCHEDULE, schedule);
        bundle.putSerializable(START_MODE, startModeEntity);
        bundle.putSerializable(END_MODE, endModeEntity);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        schedule = (ScheduleBatteryEntity) getArguments().getSerializable(SCHEDULE);
        startMode = (ModeEntity) getArguments().getSerializable(START_MODE);
        endMode = (ModeEntity) getArguments().getSerializable(END_MODE);

        // get the AlertDialog layout
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_schedule_battery_detail, null);

        // title
        AppCompatTextView titleTextView = (AppCompatTextView) contentView.findViewById(R.id.text_title);
        titleTextView.setText(schedule.getName());

        // battery
        AppCompatTextView belowTextView = (AppCompatTextView) contentView.findViewById(R.id.text_below);
        // The same battery threshold feeds three format strings: this summary and the two mode
        // captions below. With a threshold of 20, all three receive 20 as their argument.
        belowTextView.setText(getString(R.string.below, schedule.getScheduleBattery()));

        // start mode
        AppCompatTextView startModeNameTitleTextView = (AppCompatTextView) contentView.findViewById(R.id.text_start_mode_title);
        startModeNameTitleTextView.setText(getString(R.string.when_lower_than, schedule.getScheduleBattery()));
        AppCompatTextView startModeNameTextView = (AppCompatTextView) contentView.findViewById(R.id.text_start_mode);
        // A missing mode leaves the view with whatever text the layout already has instead of
        // failing.
        if (startMode != null) {
            startModeNameTextView.setText(startMode.getName());
        }

        // end mode
        AppCompatTextView endModeNameTitleTextView = (AppCompatTextView) contentView.findViewById(R.id.text_end_mode_title);
        endModeNameTitleTextView.setText(getString(R.string.when_higher_than, schedule.getScheduleBattery()));
        AppCompatTextView endModeNameTextView = (AppCompatTextView) contentView.findViewById(R.id.text_end_mode);
        if (endMode != null) {
            endModeNameTextView.setText(endMode.getName());
        }

        // enable
        AppCompatButton enableButton = (AppCompatButton) contentView.findViewById(R.id.button_enable);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallbackListener() != null) {
                    // Sends the opposite of the current flag, so an enabled schedule reports
                    // false; saving the change is left to the host. With no listener the click
                    // only dismisses.
                    getCallbackListener().onCheckedChanged(schedule, !schedule.isEnable());
                }
                dismiss();
            }
        });
        // The label names the action the click will perform, so an enabled schedule shows Disable.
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
        // The layout carries its own buttons, so no AlertDialog buttons are added.
        return builder.create();
    }

    public interface ScheduleDetailListener {
        void onCheckedChanged(ScheduleBatteryEntity scheduleBatteryEntity, boolean isChecked);
    }
}
