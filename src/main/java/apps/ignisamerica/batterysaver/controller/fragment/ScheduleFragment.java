/*
 * Lists the user's time-based and battery-level schedules and lets the user open, edit, create and
 * switch them on or off. On each resume the fragment reads the time schedules, battery schedules
 * and modes from SQLite and hands all three lists to the adapter. Tapping a row opens a detail
 * dialog that reports switch changes back to this fragment. The edit buttons and the floating
 * create buttons open an edit activity. A switch change writes the enable flag, reloads the list,
 * records a tracking event and starts BatteryCheckService.
 */
package apps.ignisamerica.batterysaver.controller.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.ScheduleBatteryEditActivity;
import apps.ignisamerica.batterysaver.controller.activity.ScheduleTimeEditActivity;
import apps.ignisamerica.batterysaver.controller.adapter.SelectScheduleListAdapter;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.dialog.ScheduleBatteryDetailDialog;
import apps.ignisamerica.batterysaver.controller.dialog.ScheduleTimeDetailDialog;
import apps.ignisamerica.batterysaver.controller.service.BatteryCheckService;
import apps.ignisamerica.batterysaver.model.database.ModeDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleBatteryDao;
import apps.ignisamerica.batterysaver.model.database.ScheduleTimeDao;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.ScheduleUtil;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.Collections;
import java.util.List;

/**
 * Implements both dialog listener interfaces so it can pass itself as the callback to either
 * detail dialog.
 */
public class ScheduleFragment extends BaseFragment implements ScheduleTimeDetailDialog.ScheduleDetailListener, ScheduleBatteryDetailDialog.ScheduleDetailListener {

    /**
     * Created in onCreateView and refilled by refreshView; it also resolves mode ids for the
     * dialogs, so lookups only see the modes loaded by the latest refresh.
     */
    private SelectScheduleListAdapter selectScheduleListAdapter;
    /**
     * Kept as a field so the create-button handlers can collapse the menu after they launch an
     * editor.
     */
    private FloatingActionsMenu createScheduleMenu;

    public ScheduleFragment() {
    }


    /**
     * Takes no arguments and sets no bundle; all data is loaded from the database on resume.
     */
    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_schedule, container, false);

        selectScheduleListAdapter = new SelectScheduleListAdapter(getActivity());
        // The listener methods are overloaded by entity type, so each call reaches the time or
        // battery variant of the matching private helper.
        selectScheduleListAdapter.setSelectScheduleListListener(new SelectScheduleListAdapter.SelectScheduleListListener() {
            @Override
            public void onClickCell(ScheduleTimeEntity schedule) {
                showScheduleDetailDialog(schedule);
            }

            @Override
            public void onClickCell(ScheduleBatteryEntity schedule) {
                showScheduleDetailDialog(schedule);
            }

            @Override
            public void onClickEdit(ScheduleTimeEntity schedule) {
                toScheduleEditActivity(schedule);
            }

            @Override
            public void onClickEdit(ScheduleBatteryEntity schedule) {
                toScheduleEditActivity(schedule);
            }
        });
        ListView scheduleList = (ListView) rootView.findViewById(R.id.list_schedule);
        // Added with null data and isSelectable false, so the footer shows below the rows but
        // cannot be clicked as an item.
        scheduleList.addFooterView(inflater.inflate(R.layout.row_schedule_footer, null, false), null, false);
        scheduleList.setAdapter(selectScheduleListAdapter);

        createScheduleMenu = (FloatingActionsMenu) rootView.findViewById(R.id.button_create_schedule);
        FloatingActionButton createTimeScheduleButton = (FloatingActionButton) rootView.findViewById(R.id.button_create_time_schedule);
        createTimeScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ScheduleUtil builds a new entity, and the fragment only passes it to the editor
                // without saving it here; the list shows it after resume only if the editor stored
                // it.
                toScheduleEditActivity(ScheduleUtil.createCustomTimeSchedule(getActivity()));
                // Collapsed straight away so the menu is closed when the user returns from the
                // editor.
                createScheduleMenu.collapseImmediately();
            }
        });
        FloatingActionButton createBatteryScheduleButton = (FloatingActionButton) rootView.findViewById(R.id.button_create_battery_schedule);
        createBatteryScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toScheduleEditActivity(ScheduleUtil.createCustomBatterySchedule(getActivity()));
                createScheduleMenu.collapseImmediately();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes changes saved in the edit activities show when the user
        // comes back.
        refreshView();
    }

    private void refreshView() {
        selectScheduleListAdapter.setScheduleTimeList(getScheduleTimeList());
        selectScheduleListAdapter.setScheduleBatteryList(getScheduleBatteryList());
        selectScheduleListAdapter.setModeList(getModeList());
        // Called once, after all three lists are replaced, so the list redraws against a
        // consistent set of schedules and modes.
        selectScheduleListAdapter.notifyDataSetInvalidated();
    }

    /**
     * Opens a new helper and a readable database for each call and closes it in finally. A locked
     * database gives an empty list, so the screen shows no time schedules instead of failing. Any
     * other exception is not caught and propagates to the caller.
     */
    private List<ScheduleTimeEntity> getScheduleTimeList() {
        List<ScheduleTimeEntity> scheduleList;
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
            db = dbHelper.getReadableDatabase();
            ScheduleTimeDao scheduleTimeDao = new ScheduleTimeDao(db);
            scheduleList = scheduleTimeDao.selectAll();
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
            scheduleList = Collections.emptyList();
        } finally {
            if(db!=null) {
                db.close();
            }
        }
        return scheduleList;
    }

    /**
     * Same pattern as the time list, reading through ScheduleBatteryDao; a locked database gives
     * an empty list.
     */
    private List<ScheduleBatteryEntity> getScheduleBatteryList() {
        List<ScheduleBatteryEntity> scheduleList;
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
            db = dbHelper.getReadableDatabase();
            ScheduleBatteryDao scheduleBatteryDao = new ScheduleBatteryDao(db);
            scheduleList = scheduleBatteryDao.selectAll();
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
            scheduleList = Collections.emptyList();
        } finally {
            if(db!=null) {
                db.close();
            }
        }
        return scheduleList;
    }

    /**
     * Modes are loaded so the adapter can turn the start and end mode ids stored in a schedule
     * into ModeEntity objects.
     */
    private List<ModeEntity> getModeList() {
        List<ModeEntity> modeList;
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
            db = dbHelper.getReadableDatabase();
            ModeDao modeDao = new ModeDao(db);
            modeList = modeDao.selectAll();
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
            modeList = Collections.emptyList();
        } finally {
            if(db!=null) {
                db.close();
            }
        }
        return modeList;
    }

    private void showScheduleDetailDialog(ScheduleTimeEntity schedule) {
        // Start and end modes are looked up in the adapter's current mode list, so the dialog gets
        // whatever getModeById returns for ids that were not loaded.
        ScheduleTimeDetailDialog dialog = ScheduleTimeDetailDialog.newInstance(schedule,
                selectScheduleListAdapter.getModeById(schedule.getStartModeId()),
                selectScheduleListAdapter.getModeById(schedule.getEndModeId()));
        // Registers this fragment so the dialog's switch changes arrive in onCheckedChanged.
        dialog.setCallbackListener(this);
        dialog.show(getFragmentManager(), "");
    }

    private void showScheduleDetailDialog(ScheduleBatteryEntity schedule) {
        ScheduleBatteryDetailDialog dialog = ScheduleBatteryDetailDialog.newInstance(schedule,
                selectScheduleListAdapter.getModeById(schedule.getStartModeId()),
                selectScheduleListAdapter.getModeById(schedule.getEndModeId()));
        dialog.setCallbackListener(this);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Writes one schedule inside a non-exclusive transaction. setTransactionSuccessful is reached
     * only if update returns normally, and endTransaction in finally then commits or rolls back. A
     * locked database is only logged, so the caller goes on to refresh and track as if the write
     * ran.
     */
    private void updateSchedule(ScheduleTimeEntity schedule) {
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
            db = dbHelper.getWritableDatabase();
            db.beginTransactionNonExclusive();
            ScheduleTimeDao scheduleTimeDao = new ScheduleTimeDao(db);
            scheduleTimeDao.update(schedule);
            db.setTransactionSuccessful();
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } finally {
            if(db!=null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Battery counterpart of the update above, writing through ScheduleBatteryDao with the same
     * transaction and lock handling.
     */
    private void updateSchedule(ScheduleBatteryEntity schedule) {
        SQLiteDatabase db = null;
        try {
            BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
            db = dbHelper.getWritableDatabase();
            db.beginTransactionNonExclusive();
            ScheduleBatteryDao scheduleBatteryDao = new ScheduleBatteryDao(db);
            scheduleBatteryDao.update(schedule);
            db.setTransactionSuccessful();
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } finally {
            if(db!=null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    private void toScheduleEditActivity(ScheduleTimeEntity schedule) {
        // Existing rows and newly built schedules both go to the same editor; the entity is passed
        // unchanged.
        Intent intent = ScheduleTimeEditActivity.newInstance(getContext(), schedule);
        startActivity(intent);
    }

    private void toScheduleEditActivity(ScheduleBatteryEntity schedule) {
        Intent intent = ScheduleBatteryEditActivity.newInstance(getContext(), schedule);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(ScheduleTimeEntity schedule, boolean isChecked) {
        if(isChecked) {
            // ON
            if(isWriteSystemSettings()) {
                schedule.setIsEnable(true);
                updateSchedule(schedule);
                // Reloads from the database after the write so the list reflects the stored state
                // rather than the in-memory entity.
                refreshView();
                new TrackManager(getActivity() , BatteryApplication.getInstance(getActivity()).getAwsTracker() , BatteryApplication.getInstance(getActivity()).getGaTracker()).trackEvent("Schedule", "Tapped", "Enable_Time");
            }else{
                // No write or refresh happens on this path, so the stored schedule stays disabled.
                showWriteSytemSettingsDialog();
            }
        }else{
            // OFF
            schedule.setIsEnable(false);
            updateSchedule(schedule);
            refreshView();
            new TrackManager(getActivity() , BatteryApplication.getInstance(getActivity()).getAwsTracker() , BatteryApplication.getInstance(getActivity()).getGaTracker()).trackEvent("Schedule", "Tapped", "Disable_Time");
        }

        // schedule check
        Intent intent = BatteryCheckService.newInstance(getActivity());
        // Runs after every switch change, including a refused enable, so BatteryCheckService
        // re-evaluates the schedules against the current database contents.
        getActivity().startService(intent);
    }

    @Override
    public void onCheckedChanged(ScheduleBatteryEntity schedule, boolean isChecked) {
        if(isChecked) {
            // ON
            if(isWriteSystemSettings()) {
                schedule.setIsEnable(true);
                updateSchedule(schedule);
                refreshView();
                new TrackManager(getActivity() , BatteryApplication.getInstance(getActivity()).getAwsTracker() , BatteryApplication.getInstance(getActivity()).getGaTracker()).trackEvent("Schedule", "Tapped", "Enable_Battery");
            }else{
                showWriteSytemSettingsDialog();
            }
        }else{
            // OFF
            schedule.setIsEnable(false);
            updateSchedule(schedule);
            refreshView();
            new TrackManager(getActivity() , BatteryApplication.getInstance(getActivity()).getAwsTracker() , BatteryApplication.getInstance(getActivity()).getGaTracker()).trackEvent("Schedule", "Tapped", "Disable_Battery");
        }

        // schedule check
        Intent intent = BatteryCheckService.newInstance(getActivity());
        // As in the time handler, the service is started whichever branch ran.
        getActivity().startService(intent);
    }
}
