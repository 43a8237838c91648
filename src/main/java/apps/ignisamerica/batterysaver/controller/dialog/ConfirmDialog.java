/*
 * Shows a confirmation alert with a title, a message and two buttons. Button clicks and
 * cancellation are reported, together with the fragment's tag, to the listener held by
 * BaseCallbackDialog. The texts come from the newInstance arguments, from setters called before
 * showing, or from saved state after recreation; onSaveInstanceState writes all four so a
 * recreated dialog shows the same texts.
 */
package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import apps.ignisamerica.batterysaver.R;

public class ConfirmDialog extends BaseCallbackDialog<ConfirmDialog.DialogCallbackListener> {

    public interface DialogCallbackListener {
        public void onPositiveButtonClicked(String tag);

        public void onNegativeButtonClicked(String tag);

        public void onCanceled(String tag);
    }

    /**
     * Creates a dialog with only the message argument set; the title argument is null.
     */
    public static ConfirmDialog newInstance(String message) {
        return newInstance(null, message);
    }

    public static ConfirmDialog newInstance(String title, String message) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString(Key.TITLE.name(), title);
        args.putString(Key.MESSAGE.name(), message);
        fragment.setArguments(args);
        return fragment;
    }

    private enum Key {
        TITLE,
        MESSAGE,
        POSITIVE_TEXT,
        NEGATIVE_TEXT,
    }

    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;

    /**
     * Empty public constructor so that the framework can re-create the fragment after a
     * configuration change.
     */
    public ConfirmDialog() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // On a fresh creation, values set through the setters are kept and only null fields are
        // filled: title and message from the arguments, and the buttons from the ok and cancel
        // strings. After recreation all four come from saved state instead, so setter values
        // survive only through onSaveInstanceState.
        if (savedInstanceState == null) {
            if (title == null) {
                title = getArguments().getString(Key.TITLE.name());
            }
            if (message == null) {
                message = getArguments().getString(Key.MESSAGE.name());
            }
            if (positiveButtonText == null) {
                positiveButtonText = getString(R.string.ok);
            }
            if (negativeButtonText == null) {
                negativeButtonText = getString(R.string.cancel);
            }
        } else {
            this.title = savedInstanceState.getString(Key.TITLE.name());
            this.message = savedInstanceState.getString(Key.MESSAGE.name());
            this.positiveButtonText = savedInstanceState.getString(Key.POSITIVE_TEXT.name());
            this.negativeButtonText = savedInstanceState.getString(Key.NEGATIVE_TEXT.name());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is looked up at click time rather than captured, and a null
                // listener turns the click into a plain dismissal.
                if (getCallbackListener() != null) {
                    getCallbackListener().onPositiveButtonClicked(getTag());
                }
            }
        });
        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getCallbackListener() != null) {
                    getCallbackListener().onNegativeButtonClicked(getTag());
                }
            }
        });

        return builder.create();
    }

    /**
     * The negative button exists only once the dialog is shown, which happens in the superclass
     * onStart, so the color is applied after that call.
     */
    @Override
    public void onStart() {
        super.onStart();

        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(Key.TITLE.name(), this.title);
        outState.putString(Key.MESSAGE.name(), this.message);
        outState.putString(Key.POSITIVE_TEXT.name(), this.positiveButtonText);
        outState.putString(Key.NEGATIVE_TEXT.name(), this.negativeButtonText);
    }

    /**
     * Runs on a back press or an outside touch; button clicks report through their own callbacks
     * instead.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (getCallbackListener() != null) {
            getCallbackListener().onCanceled(getTag());
        }
    }

    /**
     * These setters take effect only when called before onCreateDialog runs; later changes are not
     * applied to a dialog that is already built.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButtonText(String text) {
        this.positiveButtonText = text;
    }

    public void setNegativeButtonText(String text) {
        this.negativeButtonText = text;
    }
}
