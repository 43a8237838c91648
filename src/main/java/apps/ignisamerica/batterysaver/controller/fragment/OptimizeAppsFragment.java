/*
 * Shows the apps that are currently running, sorted by CPU rate, leaving out every package stored
 * in the white list. refreshView rebuilds the list on each resume and again after each stop tap,
 * reading the white list from the database every time. A stop tap is handed to
 * AppsFragment.stopAppOrShowDetail.
 */
package apps.ignisamerica.batterysaver.controller.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.adapter.AppsTabListAdapter;
import apps.ignisamerica.batterysaver.model.database.WhiteListDao;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.entity.WhiteListEntity;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;
import apps.ignisamerica.batterysaver.model.utils.PackageInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class OptimizeAppsFragment extends BaseFragment {
  private AppsTabListAdapter adapter;

  public static OptimizeAppsFragment newInstance() {
    OptimizeAppsFragment fragment = new OptimizeAppsFragment();
    // The arguments bundle is empty; nothing is passed to the fragment.
    Bundle args = new Bundle();

    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_optimize_apps, container, false);
    adapter = new AppsTabListAdapter(getActivity());
    adapter.setOnClickStopListener(new AppsTabListAdapter.OnClickStopListener() {
      @Override
      public void onClickStop(PackageInfoEntity element) {
        AppsFragment.stopAppOrShowDetail(getActivity(), element);
        // The list is read again right after the stop call so that the list on screen reflects the
        // result.
        refreshView();
      }
    });

    ListView runningAppsListView = (ListView) rootView.findViewById(R.id.list_running_apps_list);
    runningAppsListView.setAdapter(adapter);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    refreshView();
  }

  /**
   * Matches by package name. For example, running apps a, b and c with white list entry b leave a
   * and c, in their sorted order.
   */
  private void refreshView() {
    // 稼働中のアプリ一覧を取得
    ArrayList<PackageInfoEntity> runningAppList = getRunningApps();

    // ホワイトリストに含まれたアプリは除外する
    List<PackageInfoEntity> removeListAppList = new ArrayList<>();
    List<WhiteListEntity> whiteListAppList = getWhiteList();
    for (PackageInfoEntity runningApp : runningAppList) {
      for (WhiteListEntity whiteListApp : whiteListAppList) {
        if (runningApp.getPackageName().equals(whiteListApp.getPackageName())) {
          removeListAppList.add(runningApp);
          // One match is enough, so a package listed twice in the white list is still queued for
          // removal only once.
          break;
        }
      }
    }
    // Matches are collected first and removed afterwards, because removing inside the for-each
    // loop would throw ConcurrentModificationException.
    runningAppList.removeAll(removeListAppList);

    // リストビューを更新
    adapter.setPackageInfoList(runningAppList);
    adapter.notifyDataSetInvalidated();
  }

  private ArrayList<PackageInfoEntity> getRunningApps() {
    ArrayList<PackageInfoEntity> packageInfoList = PackageInfoUtil.loadAllPackage(getActivity());
    // Loads every package, keeps only the running ones, then sorts them by CPU rate.
    return PackageInfoUtil.sortCpuRate(PackageInfoUtil.filterOnlyRunningApps(packageInfoList));
  }

  private List<WhiteListEntity> getWhiteList() {
    BatterySQLiteHelper helper = new BatterySQLiteHelper(getActivity());
    SQLiteDatabase db = helper.getReadableDatabase();
    try {
      WhiteListDao whiteListDao = new WhiteListDao(db);
      return whiteListDao.selectAll();
    } finally {
      // Runs even if selectAll throws; getReadableDatabase is called outside the try, so if it
      // fails there is no database to close.
      db.close();
    }
  }
}
