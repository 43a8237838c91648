/*
 * Shows a simple alert with an optional title, a message and one positive button, and reports the
 * button press or a cancel to the callback listener by fragment tag. Title and message come from
 * the arguments, or from the setters if they are called before the dialog is built. The button
 * label falls back to the app's ok string. All three values are written to the saved state, and
 * after recreation onCreateDialog takes them from there instead.
 */
package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import apps.ignisamerica.batterysaver.R;

public class MessageDialog extends BaseCallbackDialog<MessageDialog.DialogCallbackListener> {

    /**
     * Stores the title argument as null.
     */
    public static MessageDialog newInstance(String message) {
        return newInstance(null, message);
    }

    public static MessageDialog newInstance(String title, String message) {
        MessageDialog instance = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(Key.TITLE.name(), title);
        args.putString(Key.MESSAGE.name(), message);
        instance.setArguments(args);
        return instance;
    }

    public interface DialogCallbackListener {
        void onPositiveButtonClicked(String tag);
        void onCanceled(String tag);
    }

    private enum Key {
        TITLE,
        MESSAGE,
        POSITIVE_TEXT
    }

    private String title;
    private String message;
    private String positiveButtonText;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without saved state, a non-null field set through a setter is kept, and only the fields
        // still null are read from the arguments. The button label, which the arguments never
        // carry, defaults to R.string.ok.
        if (savedInstanceState == null) {
            if (title == null) {
                this.title = getArguments().getString(Key.TITLE.name());
            }
            if (message == null) {
                this.message = getArguments().getString(Key.MESSAGE.name());
            }
            if (positiveButtonText == null) {
                this.positiveButtonText = getString(R.string.ok);
            }
        } else {
            this.title = savedInstanceState.getString(Key.TITLE.name());
            this.message = savedInstanceState.getString(Key.MESSAGE.name());
            this.positiveButtonText = savedInstanceState.getString(Key.POSITIVE_TEXT.name());
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getCallbackListener() != null) {
                    getCallbackListener().onPositiveButtonClicked(getTag());
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Key.TITLE.name(), this.title);
        outState.putString(Key.MESSAGE.name(), this.message);
        outState.putString(Key.POSITIVE_TEXT.name(), this.positiveButtonText);
    }

    /**
     * Runs on a cancel such as the back key, not on the positive button, whose press is reported
     * separately.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getCallbackListener() !=  null) {
            getCallbackListener().onCanceled(getTag());
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }
}
