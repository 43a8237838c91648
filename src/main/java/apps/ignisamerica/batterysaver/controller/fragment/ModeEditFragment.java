/*
 * Hosts the screen that creates or edits one mode, held in the ModeEntity field. The entity comes
 * from the arguments on first creation and from the saved state afterwards. Every widget listener
 * writes straight into it, so that object is the single working copy until Save persists it
 * through ModeDao inside a transaction. Three enum settings are picked through
 * SingleListAlertDialog, and the choice comes back through onSelectItem, keyed by the enum class's
 * simple name. Delete is offered only for a stored mode, goes through ConfirmDialog, and is
 * refused while a battery or time schedule still refers to the mode's id.
 */
package apps.ignisamerica.batterysaver.controller.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.dialog.ConfirmDialog;
import apps.ignisamerica.batterysaver.controller.dialog.SingleListAlertDialog;
import apps.ignisamerica.batterysaver.model.database.ModeDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleBatteryDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleTimeDao;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;

/**
 * モード編集画面
 */
public class ModeEditFragment extends BaseFragment
        implements SingleListAlertDialog.ListDialogListener,
        ConfirmDialog.DialogCallbackListener {

    /**
     * The constant's name() is the bundle key for the mode in both the arguments and the saved
     * instance state, so both paths read and write the same key.
     */
    private enum Key {
        MODE
    }

    /**
     * Working copy that every listener edits in place; it is null until onCreateView assigns it.
     */
    private ModeEntity mode;
    private AppCompatEditText titleEdit;
    private AppCompatTextView screenBrightnessTextView;
    private AppCompatTextView screenLockTextView;
    private AppCompatTextView soundTextView;
    private SwitchCompat wifiSwitch;
    private SwitchCompat bluetoothSwitch;
    private SwitchCompat autoSyncSwitch;
    private SwitchCompat hapticFeedbackSwitch;

    /**
     * The mode travels in the arguments bundle so the framework can recreate the fragment. A mode
     * without an id counts as new: saveMode inserts it and the delete menu stays hidden.
     */
    public static ModeEditFragment newInstance(ModeEntity mode) {

        ModeEditFragment fragment = new ModeEditFragment();
        Bundle args = new Bundle();
        args.putSerializable(Key.MODE.name(), mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mode_edit, container, false);
        // On recreation the saved copy is used, which keeps unsaved edits. Reading the arguments
        // again would bring back the mode as it was when the screen first opened.
        if (savedInstanceState == null) {
            mode = (ModeEntity) getArguments().getSerializable(Key.MODE.name());
        } else {
            mode = (ModeEntity) savedInstanceState.getSerializable(Key.MODE.name());
        }

        titleEdit = (AppCompatEditText) rootView.findViewById(R.id.edit_title);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed span, so after each keystroke the
                // name equals the full text.
                mode.setName(titleEdit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View screenBrightnessView = rootView.findViewById(R.id.layout_screen_brightness);
        screenBrightnessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreenBrightnessDialog();
            }
        });
        screenBrightnessTextView = (AppCompatTextView)rootView.findViewById(R.id.text_screen_brightness);

        View screenLockView = rootView.findViewById(R.id.layout_screen_lock);
        screenLockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreenLockDialog();
            }
        });
        screenLockTextView = (AppCompatTextView)rootView.findViewById(R.id.text_screen_lock);

        View soundView = rootView.findViewById(R.id.layout_sound);
        soundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundModeDialog();
            }
        });
        soundTextView = (AppCompatTextView)rootView.findViewById(R.id.text_screen_sound);

        // Each switch copies its checked state into the mode at once; nothing reaches the database
        // until Save.
        wifiSwitch = (SwitchCompat)rootView.findViewById(R.id.switch_wifi);
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mode.setWifi(isChecked);
            }
        });

        bluetoothSwitch = (SwitchCompat)rootView.findViewById(R.id.switch_bluetooth);
        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mode.setBluetooth(isChecked);
            }
        });

        autoSyncSwitch = (SwitchCompat)rootView.findViewById(R.id.switch_auto_sync);
        autoSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mode.setAutoSync(isChecked);
            }
        });

        hapticFeedbackSwitch = (SwitchCompat)rootView.findViewById(R.id.switch_haptic_feedback);
        hapticFeedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mode.setHapticFeedback(isChecked);
            }
        });

        AppCompatButton cancelButton = (AppCompatButton) rootView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving, so any edits made so far exist only in the in-memory mode
                // and are dropped.
                getActivity().finish();
            }
        });

        AppCompatButton saveButton = (AppCompatButton) rootView.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save runs on the main thread before the activity finishes, and only then is
                // the tap reported to the trackers.
                saveMode();
                getActivity().finish();
                new TrackManager(
                        getActivity(),
                        BatteryApplication.getInstance(getActivity()).getAwsTracker(),
                        BatteryApplication.getInstance(getActivity()).getGaTracker()
                ).trackEvent("Modes", "Tapped", "SaveCustom");
            }
        });

        // The listeners are already attached, so filling the views fires them. Each writes back
        // the value it was just given, which leaves the mode unchanged.
        loadViewFromMode();
        // Puts the cursor after the loaded name, for example at index 5 for a five-character
        // title, so typing appends to it.
        titleEdit.setSelection(titleEdit.getText().length());

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the edited mode under the same key the arguments use, so onCreateView can restore
        // it.
        outState.putSerializable(Key.MODE.name(), mode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mode.getId() != null) {
            // IDが存在する場合のみメニューを表示する
            inflater.inflate(R.menu.mode_edit, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_delete:
                showConfirmDeleteDialog();
                break;
        }
        // Delete is not reported as consumed; the superclass result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * ModeのデータをViewに反映する
     */
    private void loadViewFromMode() {
        // Enum settings are shown by their localized names, which need a context to resolve.
        screenBrightnessTextView.setText(mode.getScreenBrightness().getName(getContext()));
        screenLockTextView.setText(mode.getScreenLock().getName(getContext()));
        soundTextView.setText(mode.getSound().getName(getContext()));
        titleEdit.setText(mode.getName());
        wifiSwitch.setChecked(mode.isWifi());
        bluetoothSwitch.setChecked(mode.isBluetooth());
        autoSyncSwitch.setChecked(mode.isAutoSync());
        hapticFeedbackSwitch.setChecked(mode.isHapticFeedback());
    }

    /**
     * IDの有るなしでINSERTかUPDATEか判断して保存する
     */
    private void saveMode() {
        // Declared outside the try so the finally block can end the transaction and close whatever
        // was opened.
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper sqLiteHelper = new BatterySQLiteHelper(getActivity());
            db = sqLiteHelper.getWritableDatabase();
            // beginTransactionNonExclusive starts an immediate transaction: the write lock is
            // taken at once, while other connections can still read.
            db.beginTransactionNonExclusive();

            ModeDao modeDao = new ModeDao(db);
            // A null id marks a mode that was never stored, so it is inserted; otherwise the
            // existing row is updated.
            if (mode.getId() != null) {
                modeDao.update(mode);
            } else {
                modeDao.insert(mode);
            }

            // Reached only if the insert or update did not throw. Without this call,
            // endTransaction rolls the change back.
            db.setTransactionSuccessful();
        } catch (SQLiteDatabaseLockedException e) {
            // A locked database is only logged, and the finally block ends the transaction without
            // it being marked successful.
            e.printStackTrace();
        } finally {
            // db stays null if opening the database threw, and then there is no transaction to end
            // or connection to close.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    private void showScreenBrightnessDialog() {

        // Labels are filled in values() order, so each list position equals the constant's
        // ordinal. That lets the current ordinal preselect a row and lets onSelectItem map the
        // chosen index back with values()[which].
        String[] brightnessStrList = new String[ModeEntity.Brightness.values().length];
        int i = 0;
        for (ModeEntity.Brightness brightness : ModeEntity.Brightness.values()) {
            brightnessStrList[i] = brightness.getName(getContext());
            i++;
        }

        SingleListAlertDialog dialog = SingleListAlertDialog.newInstance(
                getString(R.string.screen_brightness),
                brightnessStrList,
                mode.getScreenBrightness().ordinal()
        );
        dialog.setCallbackListener(this);
        // The tag is the enum's simple name, the same string onSelectItem compares to route the
        // choice.
        dialog.show(getFragmentManager(), ModeEntity.Brightness.class.getSimpleName());
    }

    private void showScreenLockDialog() {

        // Uses the same scheme as the brightness dialog, where list index equals ordinal.
        String[] screenLockStrList = new String[ModeEntity.ScreenLock.values().length];
        int i = 0;
        for (ModeEntity.ScreenLock screenLock : ModeEntity.ScreenLock.values()) {
            screenLockStrList[i] = screenLock.getName(getContext());
            i++;
        }

        SingleListAlertDialog dialog = SingleListAlertDialog.newInstance(
                getString(R.string.screen_lock),
                screenLockStrList,
                mode.getScreenLock().ordinal()
        );
        dialog.setCallbackListener(this);
        dialog.show(getFragmentManager(), ModeEntity.ScreenLock.class.getSimpleName());
    }

    private void showSoundModeDialog() {

        // Uses the same scheme again, where list index equals ordinal, so
        // SoundMode.values()[which] recovers the pick.
        String[] soundModeStrList = new String[ModeEntity.SoundMode.values().length];
        int i = 0;
        for (ModeEntity.SoundMode soundMode : ModeEntity.SoundMode.values()) {
            soundModeStrList[i] = soundMode.getName(getContext());
            i++;
        }

        SingleListAlertDialog dialog = SingleListAlertDialog.newInstance(
                getString(R.string.sound),
                soundModeStrList,
                mode.getSound().ordinal()
        );
        dialog.setCallbackListener(this);
        dialog.show(getFragmentManager(), ModeEntity.SoundMode.class.getSimpleName());
    }

    private void showConfirmDeleteDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(
                getString(R.string.delete_title),
                getString(R.string.delete_content));
        dialog.setCallbackListener(this);
        // Shown with an empty tag. onPositiveButtonClicked ignores the tag because this screen
        // opens only one confirm dialog.
        dialog.show(getFragmentManager(), "");
        new TrackManager(
                getActivity(),
                BatteryApplication.getInstance(getActivity()).getAwsTracker(),
                BatteryApplication.getInstance(getActivity()).getGaTracker()
        ).trackScreen("Dialogue_Modes_DeletePrompt");
    }

    /**
     * 自動適用設定が存在するかどうか確認する
     */
    private boolean isExistAutoApply() {
        // Stays false when the database is locked, so in that case the check allows deletion.
        boolean isExist = false;

        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
            db = dbHelper.getReadableDatabase();

            ScheduleBatteryDao scheduleBatteryDao = new ScheduleBatteryDao(db);
            ScheduleTimeDao scheduleTimeDao = new ScheduleTimeDao(db);
            // A mode counts as in use if either the battery-level or the time schedule table
            // refers to its id. The time table is queried only when the battery check returns
            // false.
            if (scheduleBatteryDao.isExistModeId(mode.getId()) || scheduleTimeDao.isExistModeId(mode.getId())) {
                isExist = true;
            }

        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isExist;
    }

    private void deleteMode() {
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper sqLiteHelper = new BatterySQLiteHelper(getActivity());
            db = sqLiteHelper.getWritableDatabase();
            db.beginTransactionNonExclusive();

            ModeDao modeDao = new ModeDao(db);
            // Reached only from the confirm dialog, which opens only from the menu shown for a
            // mode with an id.
            modeDao.delete(mode.getId());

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

    @Override
    public void onSelectItem(String tag, int which) {
        // For example, choosing the second row of the sound list gives which = 1, so
        // SoundMode.values()[1] is stored and its name shown. A tag that matches none of the three
        // names is ignored.
        if (tag.equals(ModeEntity.Brightness.class.getSimpleName())) {
            ModeEntity.Brightness screenBrightness = ModeEntity.Brightness.values()[which];
            mode.setScreenBrightness(screenBrightness);
            screenBrightnessTextView.setText(screenBrightness.getName(getContext()));
        } else if (tag.equals(ModeEntity.ScreenLock.class.getSimpleName())) {
            ModeEntity.ScreenLock screenLock = ModeEntity.ScreenLock.values()[which];
            mode.setScreenLock(screenLock);
            screenLockTextView.setText(screenLock.getName(getContext()));
        } else if (tag.equals(ModeEntity.SoundMode.class.getSimpleName())) {
            ModeEntity.SoundMode soundMode = ModeEntity.SoundMode.values()[which];
            mode.setSound(soundMode);
            soundTextView.setText(soundMode.getName(getContext()));
        }
    }

    @Override
    public void onPositiveButtonClicked(String tag) {
        // The dialog can answer after the fragment has left its activity; in that case nothing is
        // deleted or shown.
        if (getActivity() != null) {
            // Deletion is refused while any schedule still points at the mode, and the user sees a
            // short toast instead.
            if (!isExistAutoApply()) {
                deleteMode();
                getActivity().finish();
                new TrackManager(
                        getActivity(),
                        BatteryApplication.getInstance(getActivity()).getAwsTracker(),
                        BatteryApplication.getInstance(getActivity()).getGaTracker()
                ).trackEvent("Modes", "Tapped", "DeleteCustom");
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_registered_auto_apply),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Declining or dismissing the confirm dialog leaves the mode and the database untouched.
     */
    @Override
    public void onNegativeButtonClicked(String tag) {
    }

    @Override
    public void onCanceled(String tag) {
    }
}
