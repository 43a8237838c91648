/*
 * Builds a custom dialog that previews a ModeEntity: its name, a signed hours-and-minutes figure
 * from Utils.getAllPlusTime, and each setting the mode holds, colored by whether it matches the
 * device's current setting. The mode and a selected flag are read from the arguments on every call
 * to onCreateDialog. Apply hands the mode to the callback listener and closes the dialog, and its
 * label switches to the recovery text when the selected flag is set. Cancel only closes the
 * dialog.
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
import apps.ignisamerica.batterysaver.model.utils.DeviceSetting;
import apps.ignisamerica.batterysaver.model.utils.Utils;

public class ModeDetailDialog extends BaseCallbackDialog<ModeDetailDialog.ModeDetailListener> {

    private static final String MODE = "mode";
    private static final String IS_SELECTED = "is_selected";

    private ModeEntity mode;
    private boolean isSelected;

    public static ModeDetailDialog newInstance(ModeEntity mode, boolean isSelected) {
        ModeDetailDialog fragment = new ModeDetailDialog();
        Bundle args = new Bundle();
        args.putSerializable(MODE, mode);
        args.putBoolean(IS_SELECTED, isSelected);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments on each build, so the values survive recreation without separate
        // saved-state handling.
        mode = (ModeEntity) getArguments().getSerializable(MODE);
        isSelected = getArguments().getBoolean(IS_SELECTED);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_mode_detail, null);

        AppCompatTextView textTitle = (AppCompatTextView)contentView.findViewById(R.id.text_title);
        textTitle.setText(mode.getName());

        // The total is split into hours and minutes below by dividing by 60, so it is treated as a
        // signed count of minutes.
        int plusTime = Utils.getAllPlusTime(getActivity(),
                mode.getScreenBrightness(), mode.isWifi(), mode.getScreenLock(),
                mode.isBluetooth(), mode.isAutoSync(), mode.isHapticFeedback());

        AppCompatTextView textPlus = (AppCompatTextView)contentView.findViewById(R.id.text_plus);
        AppCompatTextView textHour = (AppCompatTextView)contentView.findViewById(R.id.text_hour);
        AppCompatTextView textHourUnit = (AppCompatTextView)contentView.findViewById(R.id.text_hour_unit);
        AppCompatTextView textMin = (AppCompatTextView)contentView.findViewById(R.id.text_min);
        AppCompatTextView textMinUnit = (AppCompatTextView)contentView.findViewById(R.id.text_min_unit);
        View viewBorder = contentView.findViewById(R.id.view_border);
        // Zero counts as a gain and shows as + 0 0. Every part of the figure, the units and the
        // border share one color per sign, so a color change must touch all six color calls of its
        // branch.
        if (plusTime >= 0) {
            textPlus.setText("+");
            textPlus.setTextColor(Color.parseColor("#20a94b"));

            textHour.setText(String.valueOf(plusTime / 60));
            textHour.setTextColor(Color.parseColor("#20a94b"));

            textMin.setText(String.valueOf(plusTime % 60));
            textMin.setTextColor(Color.parseColor("#20a94b"));

            textHourUnit.setTextColor(Color.parseColor("#20a94b"));
            textMinUnit.setTextColor(Color.parseColor("#20a94b"));
            viewBorder.setBackgroundColor(Color.parseColor("#20a94b"));
        } else {
            textPlus.setText("-");
            textPlus.setTextColor(Color.parseColor("#e72266"));

            // The value is negated before dividing because Java's % keeps the sign of the
            // dividend. For -75, -plusTime / 60 gives 1 and -plusTime % 60 gives 15, while -75 %
            // 60 would give -15.
            textHour.setText(String.valueOf(-plusTime / 60));
            textHour.setTextColor(Color.parseColor("#e72266"));

            textMin.setText(String.valueOf(-plusTime % 60));
            textMin.setTextColor(Color.parseColor("#e72266"));

            textHourUnit.setTextColor(Color.parseColor("#e72266"));
            textMinUnit.setTextColor(Color.parseColor("#e72266"));
            viewBorder.setBackgroundColor(Color.parseColor("#e72266"));
        }

        // Each setting row below follows the same rule: the text shows the mode's value, which
        // takes one color when it equals the device's current setting and the other color when
        // applying the mode would change it.
        AppCompatTextView textBrightness = (AppCompatTextView)contentView.findViewById(R.id.text_screen_brightness);
        textBrightness.setText(mode.getScreenBrightness().getName(getContext()));
        // Utils.getBrightnessType turns the device's auto-brightness flag and brightness level
        // into a brightness type, which is compared by identity with the mode's type.
        if (mode.getScreenBrightness() == Utils.getBrightnessType(
                DeviceSetting.getBrightnessAutoEnabled(getContext()),
                DeviceSetting.getBrightnessPersent(getContext()))) {
            textBrightness.setTextColor(Color.parseColor("#f4f5f5"));
        } else {
            textBrightness.setTextColor(Color.parseColor("#38a4dc"));
        }

        AppCompatTextView textScreenLock = (AppCompatTextView)contentView.findViewById(R.id.text_screen_lock);
        textScreenLock.setText(mode.getScreenLock().getName(getContext()));
        // Compares the mode's numeric timeout value with the device's current screen timeout.
        if (mode.getScreenLock().getValue() == DeviceSetting.getScreenTimeout(getActivity())) {
            textScreenLock.setTextColor(Color.parseColor("#f4f5f5"));
        } else {
            textScreenLock.setTextColor(Color.parseColor("#38a4dc"));
        }

        AppCompatTextView textSound = (AppCompatTextView)contentView.findViewById(R.id.text_sound);
        textSound.setText(mode.getSound().getName(getActivity()));
        // Matches on the sound id, not on the name shown.
        if (mode.getSound().getId() == DeviceSetting.getSoundMode(getContext())) {
            textSound.setTextColor(Color.parseColor("#f4f5f5"));
        } else {
            textSound.setTextColor(Color.parseColor("#38a4dc"));
        }

        AppCompatTextView textWifi = (AppCompatTextView)contentView.findViewById(R.id.text_wifi);
        // The color comes from the comparison with the device, while the On or Off text reflects
        // only the mode.
        if (mode.isWifi() == DeviceSetting.getWifiEnabled(getContext())) {
            textWifi.setTextColor(Color.parseColor("#f4f5f5"));
        } else {
            textWifi.setTextColor(Color.parseColor("#38a4dc"));
        }
        if (mode.isWifi()) {
            textWifi.setText(R.string.on);
        } else {
            textWifi.setText(R.string.off);
        }

        AppCompatTextView textBluetooth = (AppCompatTextView)contentView.findViewById(R.id.text_bluetooth);
        if (mode.isBluetooth() == DeviceSetting.getBluetoothEnabled(getContext())) {
            textBluetooth.setTextColor(Color.parseColor("#f4f5f5"));
        } else {
            textBluetooth.setTextColor(Color.parseColor("#38a4dc"));
        }
        if (mode.isBluetooth()) {
            textBluetooth.setText(R.string.on);
        } else {
            textBluetooth.setText(R.string.off);
        }

        AppCompatTextView textAutoSync = (AppCompatTextView)contentView.findViewById(R.id.text_auto_sync);
        if (mode.isAutoSync() == DeviceSetting.getAsyncAutomaticallyEnabled(getContext())) {
            textAutoSync.setTextColor(Color.parseColor("#f4f5f5"));
        } else {
            textAutoSync.setTextColor(Color.parseColor("#38a4dc"));
        }
        if (mode.isAutoSync()) {
            textAutoSync.setText(R.string.on);
        } else {
            textAutoSync.setText(R.string.off);
        }

        AppCompatTextView textHapticFeedback = (AppCompatTextView)contentView.findViewById(R.id.text_haptic_feedback);
        if (mode.isHapticFeedback() == DeviceSetting.getHapticFeedbackEnabled(getContext())) {
            textHapticFeedback.setTextColor(Color.parseColor("#f4f5f5"));
        } else {
            textHapticFeedback.setTextColor(Color.parseColor("#38a4dc"));
        }
        if (mode.isHapticFeedback()) {
            textHapticFeedback.setText(R.string.on);
        } else {
            textHapticFeedback.setText(R.string.off);
        }

        // The listener gets the mode before the dialog is dismissed. With no listener, the button
        // still closes the dialog.
        AppCompatButton buttonApply = (AppCompatButton)contentView.findViewById(R.id.button_apply);
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallbackListener() != null) {
                    getCallbackListener().onClickApply(mode);
                }
                dismiss();
            }
        });
        // Only the label depends on the selected flag; the click handler is the same either way.
        if (isSelected) {
            buttonApply.setText(R.string.recovery_upper);
        } else {
            buttonApply.setText(R.string.apply_upper);
        }

        AppCompatButton buttonCancel = (AppCompatButton)contentView.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The buttons live in the inflated layout, so the builder adds none of its own and only
        // wraps the view.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);
        return builder.create();
    }

    public interface ModeDetailListener {
        void onClickApply(ModeEntity mode);
    }

}
