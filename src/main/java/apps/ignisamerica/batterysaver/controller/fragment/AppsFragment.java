package apps.ignisamerica.batterysaver.controller.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.adapter.AppsTabListAdapter;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.utils.PackageInfoUtil;

import java.util.ArrayList;

/**
 * Apps section (app monitor): the installed apps with their CPU share or size, in the sort mode
 * and with the system-app filter kept in the preferences. A running app's button stops it, the
 * others open the app's details in the system settings.
 */
public class AppsFragment extends BaseFragment {

    private AppsTabListAdapter adapter;

    public static AppsFragment newInstance() {
        AppsFragment fragment = new AppsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_apps, container, false);
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());

        adapter = new AppsTabListAdapter(getActivity());
        adapter.setOnClickStopListener(new AppsTabListAdapter.OnClickStopListener() {
            @Override
            public void onClickStop(PackageInfoEntity element) {
                stopAppOrShowDetail(getActivity(), element);
                refreshView();
            }
        });
        ListView listView = (ListView) rootView.findViewById(R.id.list_apps);
        listView.setAdapter(adapter);

        // The entries follow the order of AppListSortMode.values().
        AppCompatSpinner sortSpinner = (AppCompatSpinner) rootView.findViewById(R.id.spinner_sort);
        ArrayAdapter<CharSequence> sortAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.ctl_apps_sort_modes, android.R.layout.simple_spinner_item);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(BatteryPrefManager.getAppListSortMode(pref).ordinal(), false);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSortMode(BatteryPrefManager.AppListSortMode.values()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        AppCompatCheckBox hideSystemAppsCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.check_hide_system_apps);
        hideSystemAppsCheckBox.setChecked(BatteryPrefManager.isHideSystemApps(pref));
        hideSystemAppsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setHideSystemApps(isChecked);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    private void setSortMode(BatteryPrefManager.AppListSortMode sortMode) {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
        if (BatteryPrefManager.getAppListSortMode(pref) == sortMode && adapter.getSortMode() == sortMode) {
            return;
        }
        SharedPreferences.Editor edit = pref.edit();
        BatteryPrefManager.putAppListSortMode(edit, sortMode);
        edit.apply();

        adapter.setSortMode(sortMode);
        adapter.notifyDataSetChanged();
    }

    private void setHideSystemApps(boolean isHide) {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
        SharedPreferences.Editor edit = pref.edit();
        BatteryPrefManager.putIsHideSystemApps(edit, isHide);
        edit.apply();

        refreshView();
    }

    /**
     * Reloads the installed apps, drops the system apps if asked and sorts them in the chosen
     * mode.
     */
    private void refreshView() {
        SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
        ArrayList<PackageInfoEntity> packageInfoList = PackageInfoUtil.loadAllPackage(getActivity());
        if (BatteryPrefManager.isHideSystemApps(pref)) {
            packageInfoList = PackageInfoUtil.filterOnlyUserApps(packageInfoList);
        }
        adapter.setPackageInfoList(packageInfoList);
        adapter.setSortMode(BatteryPrefManager.getAppListSortMode(pref));
        adapter.notifyDataSetChanged();
    }

    /**
     * The buttons of the app lists (here and in Running Apps): a running app is stopped, any other
     * opens its details in the system settings.
     */
    static void stopAppOrShowDetail(Context context, PackageInfoEntity app) {
        if (app.getProcessId() != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.killBackgroundProcesses(app.getPackageName());
        } else {
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", app.getPackageName(), null)));
        }
    }
}
