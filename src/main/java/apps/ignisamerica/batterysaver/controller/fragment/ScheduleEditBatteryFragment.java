/*
 * Lets the user create or edit a schedule that switches between two modes around a battery
 * percentage. The schedule entity arrives through the fragment arguments (or the saved state) and
 * is the single working copy: the title watcher, the seek bar and both mode pickers write into it
 * directly, and loadViewFromSchedule redraws the views from it. The mode list is read once in
 * onCreateView and is shared by the display loop and the pickers, whose list positions map back to
 * it. Save runs validationProcess, then saveSchedule, then finishes the activity and starts
 * BatteryCheckService; delete runs only after the ConfirmDialog callback.
 */
package apps.ignisamerica.batterysaver.controller.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.dialog.ConfirmDialog;
import apps.ignisamerica.batterysaver.controller.dialog.SingleListAlertDialog;
import apps.ignisamerica.batterysaver.controller.service.BatteryCheckService;
import apps.ignisamerica.batterysaver.model.database.ModeDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleBatteryDao;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.ModeUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit screen for the Battery-type schedules
 */
public class ScheduleEditBatteryFragment extends BaseFragment implements ConfirmDialog.DialogCallbackListener {

    /**
     * View references looked up in onCreateView; the listeners and loadViewFromSchedule use them
     * afterwards, so they must be assigned before the first redraw.
     */
    private AppCompatTextView activatePercentTextView;
    private AppCompatSeekBar activateSeekBar;
    private AppCompatEditText titleEdit;
    private AppCompatTextView lowerModeTitleTextView;
    private AppCompatTextView higherModeTitleTextView;
    private AppCompatTextView lowerModeTextView;
    private AppCompatTextView higherModeTextView;

    /**
     * Working copy of the schedule being edited; every control writes into it immediately, and it
     * reaches SQLite only through saveSchedule.
     */
    private ScheduleBatteryEntity schedule;
    /**
     * Modes offered by both pickers, in the same order as the names shown, so a picked position
     * indexes straight into this list.
     */
    private List<ModeEntity> modeList;

    /**
     * Its name() is used as the bundle key, both for the arguments and for the saved instance
     * state.
     */
    private enum Key {
        SCHEDULE
    }

    /**
     * Puts the schedule in the arguments as a Serializable; onCreateView reads it back under the
     * same key.
     */
    public static ScheduleEditBatteryFragment newInstance(ScheduleBatteryEntity schedule) {
        ScheduleEditBatteryFragment fragment = new ScheduleEditBatteryFragment();
        Bundle args = new Bundle();
        args.putSerializable(Key.SCHEDULE.name(), schedule);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule_edit_battery, container, false);
        // On a fresh start the schedule comes from the arguments; after a restore it comes from
        // onSaveInstanceState, so edits made before a rotation are kept.
        if (savedInstanceState == null) {
            schedule = (ScheduleBatteryEntity) getArguments().getSerializable(Key.SCHEDULE.name());
        } else {
            schedule = (ScheduleBatteryEntity) savedInstanceState.getSerializable(Key.SCHEDULE.name());
        }
        titleEdit = (AppCompatEditText) rootView.findViewById(R.id.edit_title);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the whole current text into the schedule on every keystroke, so the
                // entity always holds the visible title.
                schedule.setName(titleEdit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        activatePercentTextView = (AppCompatTextView) rootView.findViewById(R.id.text_activate_percent);
        activateSeekBar = (AppCompatSeekBar) rootView.findViewById(R.id.seek_activate_percent);
        activateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move stores the percent and rewrites the three labels with it; for example,
                // progress 30 gives per_unit, when_lower_than and when_higher_than all formatted
                // with 30.
                schedule.setScheduleBattery(progress);
                activatePercentTextView.setText(getString(R.string.per_unit, progress));
                // update view
                activateSeekBar.setProgress(progress);

                lowerModeTitleTextView.setText(getString(R.string.when_lower_than, progress));
                higherModeTitleTextView.setText(getString(R.string.when_higher_than, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Tapping the lower row opens the picker that sets the start mode, which is the mode used
        // below the percent.
        View lowerModeView = rootView.findViewById(R.id.view_lower_mode);
        lowerModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLowerModePicker();
            }
        });
        lowerModeTitleTextView = (AppCompatTextView) rootView.findViewById(R.id.text_lower_mode_title);
        lowerModeTextView = (AppCompatTextView) rootView.findViewById(R.id.text_lower_mode);

        // Tapping the higher row opens the picker that sets the end mode, which is the mode used
        // above the percent.
        View higherModeView = rootView.findViewById(R.id.view_higher_mode);
        higherModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHigherModePicker();
            }
        });
        higherModeTitleTextView = (AppCompatTextView) rootView.findViewById(R.id.text_higher_mode_title);
        higherModeTextView = (AppCompatTextView) rootView.findViewById(R.id.text_higher_mode);

        AppCompatButton cancelButton = (AppCompatButton) rootView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without writing anything, because the edited entity is only persisted by
                // saveSchedule.
                getActivity().finish();
            }
        });
        AppCompatButton saveButton = (AppCompatButton) rootView.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: validationProcess throws before saveSchedule runs, so a
                // rejected schedule is never written, and the service is started only after the
                // row is stored.
                if (isWriteSystemSettings()) {
                    try {
                        validationProcess();
                        saveSchedule();
                        getActivity().finish();
                        // register new schedule
                        Intent intent = BatteryCheckService.newInstance(getActivity());
                        getActivity().startService(intent);
                        TrackManager trackManager = new TrackManager(getActivity(),
                                BatteryApplication.getInstance(getActivity()).getAwsTracker(),
                                BatteryApplication.getInstance(getActivity()).getGaTracker());
                        trackManager.trackEvent("Schedule", "Tapped", "Saved_Battery");
                    } catch (InvalidParameterException e) {
                        // The message is the localized error text that validationProcess put into
                        // the exception.
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showWriteSytemSettingsDialog();
                }
            }
        });

        // load mode list
        modeList = getModeList();

        // update views
        loadViewFromSchedule();
        // Puts the caret after the title that loadViewFromSchedule just filled in.
        titleEdit.setSelection(titleEdit.getText().length());

        // Needed for onCreateOptionsMenu to be called, and with it the delete action.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the edited entity under the same key that onCreateView reads on restore.
        outState.putSerializable(Key.SCHEDULE.name(), schedule);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // A schedule that has not been saved yet has a null id, so nothing can be deleted and no
        // menu is inflated.
        if (schedule.getId() != null) { // show delete button when editing existing data
            inflater.inflate(R.menu.schedule_battery_edit, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_delete :
                // Only opens the confirmation; the actual delete happens in
                // onPositiveButtonClicked.
                showConfirmDeleteDialog();
                break;
            default: break;
        }
        return super.onOptionsItemSelected(item);
    }

    // ************************************************************
    // private methods
    // ************************************************************

    /**
     * Load view from loaded schedule data
     */
    private void loadViewFromSchedule() {
        // Setting the text fires the TextWatcher and setProgress fires the seek listener, which
        // write the same values back into the schedule.
        titleEdit.setText(schedule.getName());

        activatePercentTextView.setText(getString(R.string.per_unit, schedule.getScheduleBattery()));
        activateSeekBar.setProgress(schedule.getScheduleBattery());
        lowerModeTitleTextView.setText(getString(R.string.when_lower_than, schedule.getScheduleBattery()));
        higherModeTitleTextView.setText(getString(R.string.when_higher_than, schedule.getScheduleBattery()));
        // Every mode is compared with both ids, so one mode can fill both rows; if no id matches,
        // that row keeps its previous text.
        for (ModeEntity modeEntity : modeList) {
            if (modeEntity.getId().equals(schedule.getStartModeId())) { // start mode
                lowerModeTextView.setText(Html.fromHtml(getString(R.string.switch_to, modeEntity.getName())));
            }
            if (modeEntity.getId().equals(schedule.getEndModeId())) {   // end mode
                higherModeTextView.setText(Html.fromHtml(getString(R.string.switch_to, modeEntity.getName())));
            }
        }
    }

    /**
     * save schedule data into SQLite
     */
    private void saveSchedule() {
        SQLiteDatabase db = null;
        try {
            // Insert or update runs inside a non-exclusive transaction that is ended and closed in
            // the finally block.
            BatterySQLiteHelper sqLiteHelper = new BatterySQLiteHelper(getActivity());
            db = sqLiteHelper.getWritableDatabase();
            db.beginTransactionNonExclusive();

            ScheduleBatteryDao scheduleDao = new ScheduleBatteryDao(db);
            if (schedule.getId() != null) { // update if current schedule has ID
                scheduleDao.update(schedule);
            } else {
                scheduleDao.insert(schedule);
            }
            // Marks the transaction as successful only when the DAO call returns; otherwise
            // endTransaction rolls the write back.
            db.setTransactionSuccessful();
        } catch (SQLiteDatabaseLockedException e) {
            // A locked database is logged and swallowed, so the caller still goes on to finish the
            // activity and start the service.
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Show mode-list picker when user tapped
     */
    private void showLowerModePicker() {
        // Builds the name array parallel to modeList and finds the row to pre-select, keeping -1
        // when no mode matches the current start mode id.
        String[] modeNameList = new String[modeList.size()];

        int selectedModePosition = -1;
        for (int i = 0; i < modeList.size(); i++) {
            ModeEntity mode = modeList.get(i);
            modeNameList[i] = mode.getName();
            // Calls equals on the start mode id, so that id must be non-null when the picker
            // opens.
            if (schedule.getStartModeId().equals(mode.getId())) { // already selected
                selectedModePosition = i;
            }
        }
        SingleListAlertDialog modeListPicker = SingleListAlertDialog.newInstance(getString(R.string.choose_mode), modeNameList, selectedModePosition);
        modeListPicker.setCallbackListener(new SingleListAlertDialog.ListDialogListener() {
            @Override
            public void onSelectItem(String tag, int which) {
                // The position can be used on modeList because the names were added in that same
                // order.
                schedule.setStartModeId(modeList.get(which).getId());
                loadViewFromSchedule();
            }
        });
        modeListPicker.show(getFragmentManager(), "");
    }

    /**
     * Show mode-list picker when user tapped
     */
    private void showHigherModePicker() {
        // Same as the lower picker, but it reads and writes the end mode id.
        String[] modeNameList = new String[modeList.size()];

        int selectedModePosition = -1;
        for (int i = 0; i < modeList.size(); i++) {
            ModeEntity mode = modeList.get(i);
            modeNameList[i] = mode.getName();
            // Calls equals on the end mode id, so that id must be non-null here.
            if (schedule.getEndModeId().equals(mode.getId())) { // already selected
                selectedModePosition = i;
            }
        }
        SingleListAlertDialog modeListPicker = SingleListAlertDialog.newInstance(getString(R.string.choose_mode), modeNameList, selectedModePosition);
        modeListPicker.setCallbackListener(new SingleListAlertDialog.ListDialogListener() {
            @Override
            public void onSelectItem(String tag, int which) {
                // Stores the chosen end mode and redraws, so the higher row shows its name right
                // away.
                schedule.setEndModeId(modeList.get(which).getId());
                loadViewFromSchedule();
            }
        });
        modeListPicker.show(getFragmentManager(), "");
    }

    /**
     * Get mode list, including default modes
     * @return : list of available modes
     */
    private List<ModeEntity> getModeList() {
        // Opens a readable database, loads the stored modes and closes it again in every case.
        SQLiteDatabase db = null;
        List<ModeEntity> modeList ;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
            db = dbHelper.getReadableDatabase();
            ModeDao modeDao = new ModeDao(db);
            modeList = modeDao.selectAll();
            // add default modes
            modeList.add(ModeUtil.createDeepSleepMode(getActivity()));
            modeList.add(ModeUtil.createBalancedMode(getActivity()));
            modeList.add(ModeUtil.createDefaultMode(getActivity()));
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
            // On a locked database the list is empty, so no mode text is shown and the pickers
            // have no rows.
            modeList = new ArrayList<>();
        } finally {
            if (db != null) db.close();
        }

        return modeList;
    }

    /**
     * Show confirm popup : delete schedule
     */
    private void showConfirmDeleteDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.delete_schedule_title), getString(R.string.delete_schedule_content));
        dialog.setCallbackListener(this);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Get mode list, including default modes
     * @return : list of available modes
     */
    private List<ModeEntity> loadModeListWithDefaults() {
        // Builds the same list as getModeList: the stored modes, followed by the three built-in
        // modes, or an empty list if the database is locked.
        SQLiteDatabase db = null;
        List<ModeEntity> modeList ;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
            db = dbHelper.getReadableDatabase();
            ModeDao modeDao = new ModeDao(db);
            modeList = modeDao.selectAll();
            // add default modes
            modeList.add(ModeUtil.createDeepSleepMode(getActivity()));
            modeList.add(ModeUtil.createBalancedMode(getActivity()));
            modeList.add(ModeUtil.createDefaultMode(getActivity()));
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
            modeList = new ArrayList<>();
        } finally {
            if (db != null) db.close();
        }

        return modeList;
    }

    /**
     * Delete selected schedule
     */
    private void deleteSchedule() {
        // Deletes by the schedule id inside a transaction; it is reached only from the confirmed
        // delete, which is offered only when the id is non-null.
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper sqLiteHelper = new BatterySQLiteHelper(getActivity());
            db = sqLiteHelper.getWritableDatabase();
            // If delete throws, the transaction stays unmarked and endTransaction rolls it back.
            db.beginTransactionNonExclusive();

            ScheduleBatteryDao scheduleDao = new ScheduleBatteryDao(db);
            scheduleDao.delete(schedule.getId());
            db.setTransactionSuccessful();
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * check validation process
     * @throws InvalidParameterException : carries the error message to show
     */
    private void validationProcess() throws InvalidParameterException {
        // check exist battery
        if (isExistBattery()) {
            // The percent check runs first, so when both checks fail, only the duplicate-percent
            // message is shown.
            throw new InvalidParameterException(getString(R.string.error_same_battery));
        }
        // check same mode
        if (isSameMode()) {
            throw new InvalidParameterException(getString(R.string.error_same_mode));
        }
    }

    /**
     * Check exist battery percent schedules
     * @return : True if same battery exist
     */
    private boolean isExistBattery() {
        SQLiteDatabase db = null;
        boolean isExist = false;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
            db = dbHelper.getReadableDatabase();
            ScheduleBatteryDao scheduleBatteryDao = new ScheduleBatteryDao(db);
            // Passes the schedule's own id (null for a new schedule) together with its percent to
            // the DAO query.
            isExist = scheduleBatteryDao.isExistByBattery(schedule.getId(), schedule.getScheduleBattery());
        } catch (SQLiteDatabaseLockedException e) {
            // A locked database leaves isExist false, so this check passes.
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }

        return isExist;
    }

    /**
     * Check same mode startModeId <-> endModeId
     * @return : True if same
     */
    private boolean isSameMode() {
        // Returns true when both rows hold the same mode; requires a non-null start mode id.
        return schedule.getStartModeId().equals(schedule.getEndModeId());
    }

    // ************************************************************
    // callbacks
    // ************************************************************

    @Override
    public void onPositiveButtonClicked(String tag) {
        // The guard skips the delete when the fragment is no longer attached, since both calls use
        // the activity.
        if (getActivity() != null) { // delete confirmed
            deleteSchedule();
            getActivity().finish();
        }
    }

    @Override
    public void onNegativeButtonClicked(String tag) {
        // do nothing
    }

    /**
     * Dismissing the dialog leaves the schedule and the screen unchanged.
     */
    @Override
    public void onCanceled(String tag) {
        // do nothing
    }

}
