package apps.ignisamerica.batterysaver.controller.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.adapter.WhiteListAdapter;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.model.database.WhiteListDao;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.entity.WhiteListEntity;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;
import apps.ignisamerica.batterysaver.model.utils.PackageInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * white list fragment
 *
 * Lets the user toggle which installed apps are in the whitelist. Every toggle writes to the
 * database at once.
 */
public class WhiteListFragment extends BaseFragment {

  private WhiteListAdapter adapter;
  private AppCompatTextView whiteListDescTextView;
  /**
   * all package information list
   */
  private ArrayList<PackageInfoEntity> allPackageInfoList = new ArrayList<>();
  /**
   * connect all packages and white list information
   *
   * checkList.get(i) is the whitelist state of allPackageInfoList.get(i), which is also adapter
   * row i. Both lists must stay the same size and in the same order.
   */
  private ArrayList<Boolean> checkList = new ArrayList<>();

  public WhiteListFragment() {
    // Required empty public constructor
  }

  /**
   * create new instance of white list list
   */
  public static WhiteListFragment newInstance() {
    WhiteListFragment fragment = new WhiteListFragment();
    // An empty arguments bundle is attached, so getArguments() is non-null.
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View parentView = inflater.inflate(R.layout.fragment_white_list, container, false);

    // initialize white list adapter
    adapter = new WhiteListAdapter(getActivity());

    ListView whiteListView = (ListView) parentView.findViewById(R.id.list_white_list);
    // position indexes both lists directly, which relies on the adapter showing allPackageInfoList
    // in the same order. The database write happens before the flag flips.
    whiteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // if select the item refresh checkbox state
        if (!checkList.get(position)) {
          // processing to check - add white list
          addWhiteList(allPackageInfoList.get(position));
          checkList.set(position, true);
        }
        else {
          // processing of no check - remove white list
          removeWhiteList(allPackageInfoList.get(position));
          checkList.set(position, false);
        }
        // refresh view
        refreshView(false);
      }
    });

    // The adapter is attached before refreshView fills it with data.
    whiteListView.setAdapter(adapter);

    whiteListDescTextView = (AppCompatTextView) parentView.findViewById(R.id.text_white_list_desc);

    // refresh view
    refreshView(true);

    return parentView;
  }

  /**
   * refresh view
   *
   * @param isLoad - if white list data need refresh set true
   */
  private void refreshView(boolean isLoad) {

    // true reloads the packages, sorted by name, and rebuilds checkList from the database. false
    // reuses the in-memory flags, so a row toggle keeps the order and avoids a reload.
    if (isLoad) {
      // refresh package data of all list
      allPackageInfoList = PackageInfoUtil.sortName(PackageInfoUtil.loadAllPackage(getActivity()));

      // The clear is required here. Without it, the old flags would remain and checkList would
      // fall out of step with the new package list.
      checkList.clear();

      // get white list
      List<WhiteListEntity> whiteList = getWhiteList();

      // connect all package and white list
      for (PackageInfoEntity entity : allPackageInfoList) {
        // Exactly one flag is appended per package, and the loop may then flip that same last
        // entry. This keeps checkList.size() equal to allPackageInfoList.size().
        checkList.add(false);
        for (int i = 0; i < whiteList.size(); i++) {
          WhiteListEntity whitelist = whiteList.get(i);
          if (whitelist.getPackageName().equals(entity.getPackageName())) {
            checkList.set(checkList.size() - 1, true);
            break;
          }
        }
      }

    }

    // get applications count
    int whiteListCount = 0;

    // The count covers only listed packages. Whitelist rows for packages not in allPackageInfoList
    // are never counted.
    for (Boolean check : checkList) {
      if (check) whiteListCount++;
    }

    //  set white list desc
    whiteListDescTextView.setText(Html.fromHtml(getString(R.string.white_list_desc, whiteListCount)));


    // sending white list data to adapter
    adapter.setPackageInfoList(allPackageInfoList);
    adapter.setCheckList(checkList);
    // Invalidated rather than changed, so the list view fully rebinds against the replaced lists.
    adapter.notifyDataSetInvalidated();
  }

  /**
   * get white list from DB
   */
  private List<WhiteListEntity> getWhiteList() {
    // Opens a connection for this single read and always closes it in finally.
    BatterySQLiteHelper helper = new BatterySQLiteHelper(getActivity());
    SQLiteDatabase db = helper.getReadableDatabase();

    try {
      WhiteListDao dao = new WhiteListDao(db);
      return dao.selectAll();
    }
    finally {
      db.close();
    }
  }

  /**
   * Add white list to DB
   */
  private void addWhiteList(PackageInfoEntity packageInfoEntity) {
    WhiteListEntity whiteListEntity = new WhiteListEntity();
    whiteListEntity.setPackageName(packageInfoEntity.getPackageName());

    SQLiteDatabase db = null;

    try {
      BatterySQLiteHelper helper = new BatterySQLiteHelper(getActivity());
      db = helper.getWritableDatabase();
      // If a lock exception occurs, setTransactionSuccessful is never reached. endTransaction then
      // leaves the insert uncommitted.
      db.beginTransactionNonExclusive();
      WhiteListDao dao = new WhiteListDao(db);
      dao.insert(whiteListEntity);

      db.setTransactionSuccessful();
    }
    catch (SQLiteDatabaseLockedException e) {
      e.printStackTrace();
    }
    finally {
      if (db != null) {
        // endTransaction must come before close. The null check covers the case where opening the
        // database itself threw.
        db.endTransaction();
        db.close();
      }
    }
    new TrackManager(getActivity(),
        BatteryApplication.getInstance(getActivity()).getAwsTracker(),
        BatteryApplication.getInstance(getActivity()).getGaTracker())
        .trackEvent("Whitelist", "Tapped", "DoRegister");
  }

  /**
   * Remove white list from DB
   *
   * @param packageInfoEntity - package info of white list
   */
  private void removeWhiteList(PackageInfoEntity packageInfoEntity) {
    SQLiteDatabase db = null;

    try {
      BatterySQLiteHelper helper = new BatterySQLiteHelper(getActivity());
      db = helper.getWritableDatabase();
      // This follows the same pattern as addWhiteList. Rows are deleted by package name, so every
      // whitelist row for that package is removed.
      db.beginTransactionNonExclusive();
      WhiteListDao dao = new WhiteListDao(db);
      dao.delete(packageInfoEntity.getPackageName());

      db.setTransactionSuccessful();
    }
    catch (SQLiteDatabaseLockedException e) {
      e.printStackTrace();
    }
    finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
    }
    new TrackManager(getActivity(),
        BatteryApplication.getInstance(getActivity()).getAwsTracker(),
        BatteryApplication.getInstance(getActivity()).getGaTracker())
        .trackEvent("Whitelist", "Tapped", "UnRegister");
  }

}
