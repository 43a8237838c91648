/*
 * Lists the selectable modes, which are the modes stored through ModeDao followed by three preset
 * modes, and lets the user inspect, edit, create or apply them. A cell tap opens a
 * ModeDetailDialog whose apply button calls back into onClickApply, while the edit control and the
 * floating button both open ModeEditActivity. Applying runs in a fixed order: apply the mode,
 * store its id as the selected mode, redraw the list, then send a local broadcast. A MoPub ad
 * adapter can wrap the list adapter at most once per view, either from refreshView on each resume
 * or from a LaunchApiEvent delivered through EventBus. The EventBus registration lasts from
 * onCreate to onDestroy.
 */
package apps.ignisamerica.batterysaver.controller.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.activity.ModeEditActivity;
import apps.ignisamerica.batterysaver.controller.adapter.SelectModeListAdapter;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.dialog.ModeDetailDialog;
import apps.ignisamerica.batterysaver.model.database.ModeDao;
import apps.ignisamerica.batterysaver.model.entity.ControlEntity;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.ControlUtils;
import apps.ignisamerica.batterysaver.model.utils.ModeUtil;

import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ModeFragment extends BaseFragment implements ModeDetailDialog.ModeDetailListener {
  /**
   * Action string of the local broadcast that sendApplyModeBroadcast sends once a mode has been
   * applied.
   */
  public static final String BROADCAST_APPLY_MODE = "broadcast_apply_mode";
  private ListView modeListView;
  private SelectModeListAdapter selectModeListAdapter;
  /**
   * Wrapper around selectModeListAdapter; stays null until showNativeAdIfNeeded first builds it
   * for the current view.
   */
  private MoPubAdAdapter adAdapter;
  /**
   * Guards showNativeAdIfNeeded so it builds the ad adapter at most once per view.
   */
  private boolean isNativeAdShow;

  public static ModeFragment newInstance() {
    return new ModeFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so onEventMainThread receives LaunchApiEvent; this registration outlives the view and
    // is undone only in onDestroy.
    EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_select_mode, container, false);

    // リスト設定
    modeListView = (ListView) rootView.findViewById(R.id.list_mode);
    selectModeListAdapter = new SelectModeListAdapter(getActivity());
    // Routes the adapter's two tap targets: the cell body opens the detail dialog and the edit
    // control opens the editor for that mode.
    selectModeListAdapter.setSelectModeListListener(new SelectModeListAdapter.SelectModeListListener() {
      public void onClickCell(ModeEntity mode) {
        showModeDetailDialog(mode);
      }

      public void onClickEdit(ModeEntity mode) {
        toModeEditActivity(mode);
      }
    });
    modeListView.setAdapter(selectModeListAdapter);

    // Create Modeボタン設定
    AddFloatingActionButton createModeButton = (AddFloatingActionButton) rootView.findViewById(R.id.button_create_mode);
    createModeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The new custom mode goes straight to the editor; nothing in this fragment stores it.
        ModeEntity mode = ModeUtil.createCustomMode(getContext());
        toModeEditActivity(mode);
      }
    });
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs on every resume, so edits made in ModeEditActivity and selection changes show once the
    // user comes back.
    refreshView();
  }

  @Override
  public void onDestroyView() {
    if (adAdapter != null) {
      adAdapter.destroy();
      // The next view gets the ad adapter again.
      isNativeAdShow = false;
    }

    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Pairs with the register call in onCreate.
    EventBus.getDefault().unregister(this);
  }

  private void refreshView() {
    SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
    // Lets the adapter mark which row is the active mode.
    selectModeListAdapter.setSelectedId(BatteryPrefManager.getSelectedMode(pref));
    selectModeListAdapter.setModeList(getModeList());
    selectModeListAdapter.notifyDataSetInvalidated();
    // Uses the control data the application already holds; if that data does not allow the ad yet,
    // a later LaunchApiEvent may still show it.
    showNativeAdIfNeeded(BatteryApplication.getInstance(getActivity()).getControl());
  }

  /**
   * Returns the stored modes followed by Deep Sleep, Balanced and Default in that order. A locked
   * database gives an empty list with no presets at all. Any other exception passes on to the
   * caller after the finally block has run.
   */
  private List<ModeEntity> getModeList() {
    SQLiteDatabase db = null;
    List<ModeEntity> modeList;
    try {
      BatterySQLiteHelper dbHelper = new BatterySQLiteHelper(getActivity());
      db = dbHelper.getReadableDatabase();
      ModeDao modeDao = new ModeDao(db);
      modeList = modeDao.selectAll();

      // The presets are built in code rather than read from the database, and appending them puts
      // them after every stored mode.
      modeList.add(ModeUtil.createDeepSleepMode(getActivity()));
      modeList.add(ModeUtil.createBalancedMode(getActivity()));
      modeList.add(ModeUtil.createDefaultMode(getActivity()));
    } catch (SQLiteDatabaseLockedException e) {
      e.printStackTrace();
      // With an empty list getCount is 0, so showNativeAdIfNeeded skips the ad as well.
      modeList = new ArrayList<>();
    } finally {
      if (db != null) {
        // db is still null if getReadableDatabase threw before it was assigned.
        db.close();
      }
    }
    return modeList;
  }

  private void showModeDetailDialog(ModeEntity mode) {
    SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
    Integer selectedId = BatteryPrefManager.getSelectedMode(pref);
    boolean isSelected = false;
    // The null check keeps a mode without an id from being compared, and equals with a null
    // selectedId just yields false. For example, mode id 5 with stored selection 5 gives
    // isSelected true.
    if (mode.getId() != null && mode.getId().equals(selectedId)) {
      isSelected = true;
    }
    ModeDetailDialog dialog = ModeDetailDialog.newInstance(mode, isSelected);
    // The dialog reports its apply button back through onClickApply.
    dialog.setCallbackListener(this);
    dialog.show(getFragmentManager(), "");

    // Built fresh on each call from the application's two trackers.
    TrackManager trackManager = new TrackManager(
            getActivity(),
            BatteryApplication.getInstance(getActivity()).getAwsTracker(),
            BatteryApplication.getInstance(getActivity()).getGaTracker()
    );
    // The ModeUtil preset ids are compared here to tell the
    // three presets apart; any other id is tracked as custom.
    if (mode.getId().intValue() == ModeUtil.MODE_ID__DEEP_SLEEP) {
      trackManager.trackScreen("Dialogue_Modes_Deepsleep");
    } else if (mode.getId().intValue() == ModeUtil.MODE_ID__BALANCED) {
      trackManager.trackScreen("Dialogue_Modes_Balance");
    } else if (mode.getId().intValue() == ModeUtil.MODE_ID__DEFAULT) {
      trackManager.trackScreen("Dialogue_Modes_Default");
    } else {
      trackManager.trackScreen("Dialogue_Modes_Custom");
    }
  }

  private void applyMode(ModeEntity mode) {
    // Only applies and tracks; onClickApply does the saving, redrawing and broadcasting that
    // follow.
    ModeUtil.applyMode(getContext(), mode);

    TrackManager trackManager = new TrackManager(
            getActivity(),
            BatteryApplication.getInstance(getActivity()).getAwsTracker(),
            BatteryApplication.getInstance(getActivity()).getGaTracker()
    );
    // Same id comparison as in showModeDetailDialog, but it records a tap event instead of a
    // screen view.
    if (mode.getId().intValue() == ModeUtil.MODE_ID__DEEP_SLEEP) {
      trackManager.trackEvent("Modes", "Tapped", "ApplyDeepsleep");
    } else if (mode.getId().intValue() == ModeUtil.MODE_ID__BALANCED) {
      trackManager.trackEvent("Modes", "Tapped", "ApplyBalanced");
    } else if (mode.getId().intValue() == ModeUtil.MODE_ID__DEFAULT) {
      trackManager.trackEvent("Modes", "Tapped", "ApplyDefault");
    } else {
      trackManager.trackEvent("Modes", "Tapped", "ApplyCustom");
    }
  }

  private void sendApplyModeBroadcast() {
    Intent intent = new Intent(BROADCAST_APPLY_MODE);
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
    // LocalBroadcastManager delivers the intent only to receivers inside this app's process.
    localBroadcastManager.sendBroadcast(intent);
  }

  private void saveMode(ModeEntity mode) {
    SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
    SharedPreferences.Editor edit = pref.edit();
    // refreshView and showModeDetailDialog read this id back to find the selected mode.
    BatteryPrefManager.putSelectedMode(edit, mode.getId());
    // apply writes to disk in the background but updates the in-memory preferences at once, so the
    // refreshView that follows already sees the new id.
    edit.apply();
  }

  private void toModeEditActivity(ModeEntity mode) {
    Intent intent = ModeEditActivity.newInstance(getContext(), mode);
    startActivity(intent);
  }

  private void showNativeAdIfNeeded(ControlEntity control) {
    // isNativeAdShow makes this run at most once per view of this fragment, so the refreshView on
    // each resume does not rebuild the ad adapter.
    if (!isNativeAdShow && ControlUtils.isAllowLanguage(getActivity(), control.nativeAdModeApplyNow) && selectModeListAdapter.getCount() > 0) {
      // Reaching here needs all three conditions: no ad shown for this view yet,
      // ControlUtils.isAllowLanguage accepting control.nativeAdModeApplyNow, and at least one mode
      // in the list.
      adAdapter = getMopubNativeAdAdapter(selectModeListAdapter);
      // The ListView now shows the wrapper, which takes its rows from selectModeListAdapter, so
      // later refreshView updates to the inner adapter still appear.
      modeListView.setAdapter(adAdapter);
      // The ad unit id comes from a string resource.
      adAdapter.refreshAds(modeListView, getString(R.string.mopub__native__mode_apply_now));
      isNativeAdShow = true;
    }
  }

  private MoPubAdAdapter getMopubNativeAdAdapter(BaseAdapter originalAdapter) {
    // Maps each native ad field to a view id in the small ad row layout.
    ViewBinder viewBinder = new ViewBinder.Builder(R.layout.row_native_ad_mopub_mode_small)
        .iconImageId(R.id.ivIconImage)
        .titleId(R.id.tvTitle)
        .textId(R.id.tvDescription)
        .privacyInformationIconImageId(R.id.image_ad_info)
        .callToActionId(R.id.text_call_to_action)
        .build();
    MoPubNativeAdPositioning.MoPubClientPositioning adPositioning =
        MoPubNativeAdPositioning.clientPositioning();
    // Fixed position 0 puts the ad in the first row, above the first mode.
    adPositioning.addFixedPosition(0);

    MoPubStaticNativeAdRenderer adRenderer =
        new MoPubStaticNativeAdRenderer(viewBinder);

    final MoPubAdAdapter adAdapter = new MoPubAdAdapter(getActivity(), originalAdapter, adPositioning);
    // The adapter needs a registered renderer to turn loaded ads into row views.
    adAdapter.registerAdRenderer(adRenderer);

    return adAdapter;
  }

  @Override
  public void onClickApply(ModeEntity mode) {
    // isWriteSystemSettings comes from BaseFragment; when it returns false, only the settings
    // dialog is shown and nothing is applied or saved.
    if (isWriteSystemSettings()) {
      applyMode(mode);
      // The id is saved before refreshView so that the redrawn list marks the newly applied mode;
      // the broadcast goes out last, once the preference is written.
      saveMode(mode);
      refreshView();
      sendApplyModeBroadcast();
    } else {
      showWriteSytemSettingsDialog();
    }
  }

  // APIから取得したControl情報を受け取る
  public void onEventMainThread(BatteryApplication.LaunchApiEvent event) {
    // The event can arrive while the fragment is detached, and getActivity() is then null, so the
    // ad step is skipped.
    if (getActivity() != null) {
      showNativeAdIfNeeded(event.control);
    }
  }
}
