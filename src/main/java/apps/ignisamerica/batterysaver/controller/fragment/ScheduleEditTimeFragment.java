/*
 * Lets the user edit one time schedule held as a ScheduleTimeEntity, either a new one (null id) or
 * a stored one, and write it to the SQLite database or delete it. The entity is the shared state:
 * the title watcher and every picker callback change it first and then call loadViewFromSchedule,
 * which redraws all fields from it. Saving runs validationProcess, then saveSchedule, then
 * finishes the activity and starts BatteryCheckService. A failed check stops that chain and shows
 * its message as a toast. Deletion goes through a ConfirmDialog whose positive answer arrives in
 * onPositiveButtonClicked.
 */
package apps.ignisamerica.batterysaver.controller.fragment;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.dialog.ConfirmDialog;
import apps.ignisamerica.batterysaver.controller.dialog.MultiListAlertDialog;
import apps.ignisamerica.batterysaver.controller.dialog.SingleListAlertDialog;
import apps.ignisamerica.batterysaver.controller.dialog.TimePickupDialog;
import apps.ignisamerica.batterysaver.controller.service.BatteryCheckService;
import apps.ignisamerica.batterysaver.model.database.ModeDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleTimeDao;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.ModeUtil;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A screen of setting schedule.
 */
public class ScheduleEditTimeFragment extends BaseFragment implements ConfirmDialog.DialogCallbackListener {
    /**
     * The constant's name() is the bundle key for the schedule in the fragment arguments and in
     * the saved instance state, so the reads in onCreateView and the write in onSaveInstanceState
     * use the same key.
     */
    private enum Key {
        SCHEDULE
    }

    private AppCompatEditText titleEdit;
    private AppCompatTextView startTimeTextView;
    private AppCompatTextView startAMPMTextView;
    private AppCompatTextView endTimeTextView;
    private AppCompatTextView endAMPMTextView;
    private AppCompatTextView startModeTextView;
    private AppCompatTextView endModeTextView;
    private AppCompatTextView daysToActivateTextView;
    /**
     * Modes offered by both mode pickers. Positions in this list match the indexes the pickers
     * report back, so the list must not be reordered between building a dialog and handling its
     * choice.
     */
    private List<ModeEntity> modeList;
    /**
     * The schedule under edit; every view reads from it, and it is changed in place while the user
     * edits, before anything is saved.
     */
    private ScheduleTimeEntity schedule;

    /**
     * Create a new {@link ScheduleEditTimeFragment} with arguments.
     *
     * @param schedule currently selected schedule
     */
    public static ScheduleEditTimeFragment newInstance(ScheduleTimeEntity schedule) {
        // The schedule travels as a Serializable argument so the system can recreate the fragment
        // without this factory's parameter.
        ScheduleEditTimeFragment fragment = new ScheduleEditTimeFragment();

        Bundle args = new Bundle();
        args.putSerializable(Key.SCHEDULE.name(), schedule);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule_edit_time, container, false);

        // A saved state takes priority over the arguments so that unsaved edits survive
        // recreation, such as a rotation; the arguments only hold the schedule as first passed in.
        if (savedInstanceState == null) {
            schedule = (ScheduleTimeEntity)getArguments().getSerializable(Key.SCHEDULE.name());
        } else {
            schedule = (ScheduleTimeEntity) savedInstanceState.getSerializable(Key.SCHEDULE.name());
        }

        // set up a title view as EditText
        titleEdit = (AppCompatEditText)rootView.findViewById(R.id.edit_title);
        // Keeps the entity's name in step with each keystroke, so saving needs no extra read of
        // the field.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // intentionally left blank
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // retrieves a string typed into a text view
                schedule.setName(titleEdit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // intentionally left blank
            }
        });


        // set up a on-click listener for start time
        View startTimeView = rootView.findViewById(R.id.view_start_time);
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartTimePicker();
            }
        });

        // set up a on-click listener for end time
        View endTimeView = rootView.findViewById(R.id.view_end_time);
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndTimePicker();
            }
        });

        // set up time views
        startTimeTextView = (AppCompatTextView)rootView.findViewById(R.id.text_start_time);
        startAMPMTextView = (AppCompatTextView)rootView.findViewById(R.id.text_start_am_pm);
        endTimeTextView = (AppCompatTextView)rootView.findViewById(R.id.text_end_time);
        endAMPMTextView = (AppCompatTextView)rootView.findViewById(R.id.text_end_am_pm);

        // set up a on-click listener for start mode
        View startModeView = rootView.findViewById(R.id.view_start_mode);
        startModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartModePicker();
            }
        });
        startModeTextView = (AppCompatTextView)rootView.findViewById(R.id.text_start_mode);

        // set up a on-click listener for end mode
        View endModeView = rootView.findViewById(R.id.view_end_mode);
        endModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndModePicker();
            }
        });
        endModeTextView = (AppCompatTextView)rootView.findViewById(R.id.text_end_mode);

        // set up a on-click listener for days to activate
        View daysToActivateView = rootView.findViewById(R.id.view_days_to_activate);
        daysToActivateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDaysToActivatePicker();
            }
        });
        daysToActivateTextView = (AppCompatTextView)rootView.findViewById(R.id.text_days_to_activate);

        // set up a on-click listener for button "CANCEL"
        AppCompatButton cancelButton = (AppCompatButton)rootView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the screen; edits live in the in-memory entity alone, so
                // nothing reaches the database.
                getActivity().finish();
            }
        });

        // set up a on-click listener for button "SAVE"
        AppCompatButton saveButton = (AppCompatButton)rootView.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isWriteSystemSettings returns false, the settings dialog is shown instead
                // and nothing is validated or saved.
                if(isWriteSystemSettings()) {
                    try {
                        // validationProcess throws before saveSchedule runs, so an invalid
                        // schedule is never written and the screen stays open with the error shown
                        // as a toast.
                        validationProcess();
                        saveSchedule();
                        // finish() only requests closing, so getActivity() still returns the
                        // activity for the service start and the tracking below.
                        getActivity().finish();

                        // request to activate schedules
                        Intent intent = BatteryCheckService.newInstance(getActivity());
                        getActivity().startService(intent);

                        // tracking
                        TrackManager tracker = new TrackManager(getActivity(),
                                BatteryApplication.getInstance(getActivity()).getAwsTracker(),
                                BatteryApplication.getInstance(getActivity()).getGaTracker());
                        tracker.trackEvent("Schedule", "Tapped", "Saved_Time");

                    } catch(InvalidParameterException e) {
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showWriteSytemSettingsDialog();
                }
            }
        });

        // load a list of modes
        modeList = getModeList();

        // load UI from schedule data model
        loadViewFromSchedule();

        // apply a cursor to the last of the title text
        titleEdit.setSelection(titleEdit.getText().length());

        // starts menu creation from this fragment
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws every field from the entity each time the fragment resumes, in addition to the
        // draw at the end of onCreateView.
        loadViewFromSchedule();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the edited entity, including unsaved changes, under the same key that
        // onCreateView reads.
        outState.putSerializable(Key.SCHEDULE.name(), schedule);
    }

    /**
     * Initializes the contents of option menu.
     *
     * @param menu menu to be created
     * @param inflater menu inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // if this fragment is for creation, it isn't necessary to show menu items
        if(schedule.getId() != null) {
            inflater.inflate(R.menu.schedule_time_edit, menu);
        }
    }

    /**
     * Handles clicks on the items in the options menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_delete:
                // Deletion waits for the dialog's answer. The method returns the superclass result
                // for every item, including delete.
                showConfirmDeleteDialog();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads {@link ScheduleTimeEntity} into views.
     */
    private void loadViewFromSchedule() {
        // show input string
        titleEdit.setText(schedule.getName());

        // show time
        if (DateFormat.is24HourFormat(getActivity())) {
            java.text.DateFormat timeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));   // treat time zone as UTC

            startTimeTextView.setText(timeFormat.format(schedule.getStartTime()));
            // The 24-hour form has no AM/PM part, so the side labels are hidden here and made
            // visible again in the other branch.
            startAMPMTextView.setVisibility(View.GONE);
            endTimeTextView.setText(timeFormat.format(schedule.getEndTime()));
            endAMPMTextView.setVisibility(View.GONE);
        } else {
            // The "h" pattern gives hours 1–12, so midnight is shown as "12:00" with AM, and noon
            // as "12:00" with PM.
            java.text.DateFormat timeFormat = new SimpleDateFormat("h:mm", Locale.getDefault());
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));   // time zone is fixed to UTC
            // For 13:05, stored as 47,100,000 ms, the two formats give "1:05" and the locale's PM
            // marker.
            java.text.DateFormat amPmFormat = new SimpleDateFormat("a", Locale.getDefault());
            amPmFormat.setTimeZone(TimeZone.getTimeZone("UTC"));   // this time zone is fixed to UTC

            startTimeTextView.setText(timeFormat.format(schedule.getStartTime()));
            startAMPMTextView.setText(amPmFormat.format(schedule.getStartTime()));
            startAMPMTextView.setVisibility(View.VISIBLE);
            endTimeTextView.setText(timeFormat.format(schedule.getEndTime()));
            endAMPMTextView.setText(amPmFormat.format(schedule.getEndTime()));
            endAMPMTextView.setVisibility(View.VISIBLE);
        }

        // show mode names
        String modeStr;
        // Every mode is checked against both ends, so one mode can fill both labels. If no mode
        // matches an id, that label keeps its previous text. The formatted switch_to string is
        // parsed as HTML, so any markup in it is rendered.
        for(ModeEntity mode : modeList) {
            if(mode.getId().equals(schedule.getStartModeId())) {
                modeStr = getString(R.string.switch_to, mode.getName());
                startModeTextView.setText(Html.fromHtml(modeStr));
            }
            if(mode.getId().equals(schedule.getEndModeId())) {
                modeStr = getString(R.string.switch_to, mode.getName());
                endModeTextView.setText(Html.fromHtml(modeStr));
            }
        }

        // show activate days of schedule
        String validDaysStr = "";
        final String[] weekKeys = getResources().getStringArray(R.array.key_list_week);
        final String[] shortWeekNames = getResources().getStringArray(R.array.list_week_short);
        // Each stored day key is found by position in key_list_week and replaced by the entry at
        // the same index of list_week_short, so both arrays must share length and order. A key
        // with no match adds no name, but the separator after it is still added. With three valid
        // days, two ", " separators are added. An empty array leaves the label blank.
        for(int i = 0; i < schedule.getValidDays().length; i++) {
            String validDay = schedule.getValidDays()[i];

            for(int j = 0; j < weekKeys.length; j++) {
                if(weekKeys[j].equals(validDay)) {
                    validDaysStr += shortWeekNames[j];
                    break;
                }
            }

            // adds delimiter after every elements except last
            if(i < schedule.getValidDays().length -1) {
                validDaysStr += ", ";
            }
        }

        daysToActivateTextView.setText(validDaysStr);
    }

    /**
     * Saves a {@link ScheduleTimeEntity}.
     */
    private void saveSchedule() {
        // Stays null if opening the database fails, so the finally block ends and closes only a
        // database that was actually opened.
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper sqLiteHelper = new BatterySQLiteHelper(getActivity());
            db = sqLiteHelper.getWritableDatabase();
            // The insert or update runs in a transaction that commits only if
            // setTransactionSuccessful is reached.
            db.beginTransactionNonExclusive();

            ScheduleTimeDao scheduleTimeDao = new ScheduleTimeDao(db);

            // A null id marks a schedule that has never been stored, so it is inserted; any other
            // id updates the stored row.
            if(schedule.getId() != null) {
                scheduleTimeDao.update(schedule);
            } else {
                scheduleTimeDao.insert(schedule);
            }

            db.setTransactionSuccessful();

        } catch(SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } finally {
            if(db != null) {
                // endTransaction must run before close; it commits when the transaction was marked
                // successful and rolls back otherwise.
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Shows a confirmation dialog for deletion
     */
    private void showConfirmDeleteDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(
                getString(R.string.delete_schedule_title),
                getString(R.string.delete_schedule_content));

        dialog.setCallbackListener(this);
        // This fragment is the callback, so the answer returns through onPositiveButtonClicked,
        // onNegativeButtonClicked or onCanceled.
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Deletes a {@link ScheduleTimeEntity}.
     * This can't reverse deleted schedule.
     */
    private void deleteSchedule() {
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper sqLiteHelper = new BatterySQLiteHelper(getActivity());
            db = sqLiteHelper.getWritableDatabase();
            db.beginTransactionNonExclusive();

            ScheduleTimeDao scheduleTimeDao = new ScheduleTimeDao(db);
            // Uses the entity's id, which is non-null here because the delete item is inflated
            // only for stored schedules.
            scheduleTimeDao.delete(schedule.getId());

            db.setTransactionSuccessful();

        } catch(SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } finally {
            if(db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Shows a time-picker.
     */
    private void showStartTimePicker() {
        // The dialog opens preset to the current start time.
        TimePickupDialog timePickupDialog = TimePickupDialog.newInstance(schedule.getStartTime());

        timePickupDialog.setCallbackListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Converts the picked hour (0–23) and minute to milliseconds since midnight. For
                // example, 22:15 gives 79,200,000 + 900,000 = 80,100,000, the same form that
                // loadViewFromSchedule formats in UTC.
                long startTime = TimeUnit.HOURS.toMillis(hourOfDay) +
                        TimeUnit.MINUTES.toMillis(minute);
                schedule.setStartTime(startTime);

                loadViewFromSchedule();
            }
        });

        timePickupDialog.show(getFragmentManager(), "");
    }

    /**
     * Shows a time-picker.
     */
    private void showEndTimePicker() {
        TimePickupDialog timePickupDialog = TimePickupDialog.newInstance(schedule.getEndTime());

        timePickupDialog.setCallbackListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Same conversion as for the start time; midnight gives 0.
                long endTime = TimeUnit.HOURS.toMillis(hourOfDay) +
                        TimeUnit.MINUTES.toMillis(minute);
                schedule.setEndTime(endTime);

                loadViewFromSchedule();
            }
        });

        timePickupDialog.show(getFragmentManager(), "");
    }

    /**
     * Shows a list dialog with mode names.
     */
    private void showStartModePicker() {
        // The names array is built in modeList order, so the index a dialog returns also indexes
        // modeList. The start mode id must be non-null or equals throws. If no mode matches, -1 is
        // passed as the preselected position.
        String[] modeNameList = new String[modeList.size()];
        int selectedModePosition = -1;

        ModeEntity mode;
        for(int i = 0; i < modeList.size(); i++) {
            mode = modeList.get(i);
            modeNameList[i] = mode.getName();

            if(schedule.getStartModeId().equals(mode.getId())) {
                selectedModePosition = i;
            }
        }

        SingleListAlertDialog modeListPicker = SingleListAlertDialog.newInstance(
                getString(R.string.choose_mode), modeNameList, selectedModePosition);

        modeListPicker.setCallbackListener(new SingleListAlertDialog.ListDialogListener() {
            @Override
            public void onSelectItem(String tag, int which) {
                // which is a position in modeNameList and therefore also in modeList.
                schedule.setStartModeId(modeList.get(which).getId());
                loadViewFromSchedule();
            }
        });

        modeListPicker.show(getFragmentManager(), "");
    }

    /**
     * Shows a list dialog with mode names.
     */
    private void showEndModePicker() {
        // Mirrors the start picker but reads and writes the end mode id.
        String[] modeNameList = new String[modeList.size()];
        int selectedModePosition = -1;

        ModeEntity mode;
        for(int i = 0; i < modeList.size(); i++) {
            mode = modeList.get(i);
            modeNameList[i] = mode.getName();

            if(schedule.getEndModeId().equals(mode.getId())) {
                selectedModePosition = i;
            }
        }

        SingleListAlertDialog modeListPicker = SingleListAlertDialog.newInstance(
                getString(R.string.choose_mode), modeNameList, selectedModePosition);

        modeListPicker.setCallbackListener(new SingleListAlertDialog.ListDialogListener() {
            @Override
            public void onSelectItem(String tag, int which) {
                schedule.setEndModeId(modeList.get(which).getId());
                loadViewFromSchedule();
            }
        });

        modeListPicker.show(getFragmentManager(), "");
    }

    /**
     * Shows a selection dialog with days.
     */
    private void showDaysToActivatePicker() {
        // Passes the day keys, their long display names and the currently valid keys. The dialog
        // returns the chosen keys, which replace validDays entirely.
        MultiListAlertDialog daysToActivatePicker = MultiListAlertDialog.newInstance(
                getString(R.string.choose_days),
                getResources().getStringArray(R.array.key_list_week),
                getResources().getStringArray(R.array.list_week_long),
                schedule.getValidDays());

        daysToActivatePicker.setCallbackListener(new MultiListAlertDialog.ListDialogListener() {
            @Override
            public void onSelection(String tag, Integer[] selectedPositions, String[] selectedKeys) {
                // These keys are what loadViewFromSchedule maps back to short day names.
                schedule.setValidDays(selectedKeys);
                loadViewFromSchedule();
            }
        });

        daysToActivatePicker.show(getFragmentManager(), "");
    }

    /**
     * @return a list of {@link ModeEntity}
     */
    private List<ModeEntity> getModeList() {
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
            // A readable database is enough, since only a select runs here.
            db = dbHelper.getReadableDatabase();

            ModeDao modeDao = new ModeDao(db);
            List<ModeEntity> modeList = modeDao.selectAll();

            // The three modes built in code are appended after the stored ones, so stored modes
            // take the lower positions in the list and in the pickers.
            modeList.add(ModeUtil.createDeepSleepMode(getActivity()));
            modeList.add(ModeUtil.createBalancedMode(getActivity()));
            modeList.add(ModeUtil.createDefaultMode(getActivity()));

            return modeList;
        } catch(SQLiteDatabaseLockedException e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * Validates user inputted values.
     *
     * @throws InvalidParameterException if an inputted value is invalid
     */
    private void validationProcess() throws InvalidParameterException {
        // checks same time
        if(isSameStartEndTime()) {
            throw new InvalidParameterException(getString(R.string.error_same_time));
        }

        // checks same mode
        if(isSameMode()) {
            throw new InvalidParameterException(getString(R.string.error_same_mode));
        }

        // checks conflict time
        if(isConflictTime()) {
            throw new InvalidParameterException(getString(R.string.error_conflict_time));
        }
    }

    /**
     * Checks conflict time in existing schedules.
     *
     * @return whether conflict time exists.
     */
    private boolean isConflictTime() {
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
            db = dbHelper.getReadableDatabase();
            ScheduleTimeDao scheduleTimeDao = new ScheduleTimeDao(db);
            // The schedule's own id is passed along with its times; it is null for a new schedule.
            // Which rows count as a conflict is decided inside the DAO.
            return scheduleTimeDao.isExistByConflictTime(schedule.getId(),
                    schedule.getStartTime(), schedule.getEndTime());
        } catch(SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } finally {
            if(db != null) {
                db.close();
            }
        }

        return false;
    }

    /**
     * @return whether start time and end time are same
     */
    private boolean isSameStartEndTime() {
        // The times are compared by value with equals, so two equal times held in separate objects
        // still match.
        return schedule.getStartTime().equals(schedule.getEndTime());
    }

    /**
     * @return whether start mode and end mode are same
     */
    private boolean isSameMode() {
        // Mode ids are compared by value; equal ids at both ends fail validation.
        return schedule.getStartModeId().equals(schedule.getEndModeId());
    }

    @Override
    public void onPositiveButtonClicked(String tag) {
        // The dialog can answer after the fragment is detached, when getActivity() is null; in
        // that case nothing is deleted. Otherwise the row is deleted before the screen closes.
        if(getActivity() != null) {
            deleteSchedule();
            getActivity().finish();
        }
    }

    @Override
    public void onNegativeButtonClicked(String tag) {
        // intentionally left blank
    }

    @Override
    public void onCanceled(String tag) {
        // intentionally left blank
    }
}
