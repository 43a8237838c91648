/*
 * Wraps the platform time picker in a fragment dialog. The picker starts at an hour and minute
 * derived from a millisecond value and receives the base class's listener directly. The value
 * comes from the arguments, a setter or saved state, and it is saved again so recreation restores
 * it.
 */
package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import java.util.concurrent.TimeUnit;

public class TimePickupDialog extends BaseCallbackDialog<TimePickerDialog.OnTimeSetListener> {
    private enum Key {
        TIMESTAMP
    }

    /**
     * Milliseconds, boxed so that null means no setter value has been given yet.
     */
    private Long timestamp;

    public static TimePickupDialog newInstance(long timestamp) {
        TimePickupDialog dialog = new TimePickupDialog();

        Bundle bundle = new Bundle();
        bundle.putLong(Key.TIMESTAMP.name(), timestamp);
        dialog.setArguments(bundle);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (timestamp == null) {
                timestamp = getArguments().getLong(Key.TIMESTAMP.name());
            }
        } else {
            timestamp = savedInstanceState.getLong(Key.TIMESTAMP.name());
        }

        // The value is converted to whole minutes and then split into hours and minutes. For
        // example, 34,200,000 ms is 570 minutes, giving hour 9 and minute 30; values of a day or
        // more give hours above 23. The 24-hour flag follows the device setting.
        TimePickerDialog dialog = new TimePickerDialog(
                getActivity(),
                getCallbackListener(),
                (int) (TimeUnit.MILLISECONDS.toMinutes(timestamp) / TimeUnit.HOURS.toMinutes(1)),
                (int) (TimeUnit.MILLISECONDS.toMinutes(timestamp) % TimeUnit.HOURS.toMinutes(1)),
                DateFormat.is24HourFormat(getActivity()));

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Unboxed here, so timestamp must already be set, which onCreateDialog ensures.
        outState.putLong(Key.TIMESTAMP.name(), timestamp);
    }

    /**
     * This is honoured only on first creation; after recreation, saved state takes precedence.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
