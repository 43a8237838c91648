/*
 * Shows a survey prompt as an alert that cannot be cancelled, with its title and message taken
 * from a ControlEntity.CustomerSurvey, and reports which of its three buttons was pressed. The
 * survey arrives in the fragment arguments from newInstance, can be replaced through setSurvey,
 * and is written to the saved state so that onCreate can restore it after recreation.
 * onCreateDialog reads the survey field, so onCreate must have filled it first. Each button
 * forwards the fragment tag and the survey to the callback listener when one is set.
 */
package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.ControlEntity;

public class CustomerSurveyDialog extends BaseCallbackDialog<CustomerSurveyDialog.DialogCallbackListener> {

    public static CustomerSurveyDialog newInstance(ControlEntity.CustomerSurvey survey) {
        CustomerSurveyDialog instance = new CustomerSurveyDialog();
        Bundle args = new Bundle();
        args.putSerializable(Key.SURVEY.name(), survey);
        instance.setArguments(args);
        return instance;
    }

    private ControlEntity.CustomerSurvey survey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation, a survey given through setSurvey before this point wins over the
        // arguments. On recreation, the saved copy always replaces the field.
        if (savedInstanceState == null) {
            if (survey == null) {
                this.survey = (ControlEntity.CustomerSurvey) getArguments().getSerializable(Key.SURVEY.name());
            }
        } else {
            this.survey = (ControlEntity.CustomerSurvey) savedInstanceState.getSerializable(Key.SURVEY.name());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(survey.title);
        builder.setMessage(survey.message);
        // Answer, Later and Never map to the positive, neutral and negative buttons. Each press
        // closes the dialog and calls the matching listener method, and the call is skipped when
        // no listener is set.
        builder.setPositiveButton(getString(R.string.answer).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getCallbackListener() != null) {
                    getCallbackListener().onOkButtonClicked(getTag(), survey);
                }
            }
        });
        builder.setNeutralButton(getString(R.string.later).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getCallbackListener() != null) {
                    getCallbackListener().onLaterButtonClicked(getTag(), survey);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.never).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getCallbackListener() != null) {
                    getCallbackListener().onNeverButtonClicked(getTag(), survey);
                }
            }
        });
        // Set on the builder, the dialog and the fragment, which applies its own value to the
        // dialog when it starts, so back and outside touches cannot dismiss it. The user must
        // pick one of the three buttons.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        // super.onStart() must run first, because it shows the dialog and the AlertDialog buttons
        // looked up next only exist once it is shown. The neutral and negative labels are then set
        // to white, while the positive one keeps the theme color.
        super.onStart();
        ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that the else branch of onCreate can restore the survey, including one set
        // through setSurvey.
        outState.putSerializable(Key.SURVEY.name(), survey);
    }

    public void setSurvey(ControlEntity.CustomerSurvey survey) {
        this.survey = survey;
    }

    private enum Key {
        SURVEY
    }

    public interface DialogCallbackListener {
        void onOkButtonClicked(String tag, ControlEntity.CustomerSurvey survey);
        void onLaterButtonClicked(String tag, ControlEntity.CustomerSurvey survey);
        void onNeverButtonClicked(String tag, ControlEntity.CustomerSurvey survey);
    }


}
