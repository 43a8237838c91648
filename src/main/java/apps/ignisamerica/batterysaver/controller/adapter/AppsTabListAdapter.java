/*
 * Binds a list of PackageInfoEntity records to rows that show each app's icon, its name, a size or
 * CPU-percentage line, a progress bar and one action button. setPackageInfoList hands over the
 * list. setSortMode reorders it by replacing the reference, and the mode it stores also decides
 * which figure getView prints. Button presses go to a single OnClickStopListener together with the
 * row's entity. Nothing here calls notifyDataSetChanged, so the caller must do so after changing
 * the list or the mode.
 */
package apps.ignisamerica.batterysaver.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.utils.PackageInfoUtil;

import java.util.ArrayList;

/*
 * 앱 목록(아이콘, 이름, 소비량, 중지/상세 버튼)을 보여주는 어댑터
 */
public class AppsTabListAdapter extends BaseAdapter {

    /* Instance Members */
    private final Context context;
    /**
     * Held by reference; setSortMode replaces it with whatever the PackageInfoUtil sort returns.
     */
    private ArrayList<PackageInfoEntity> packageInfoList;
    /**
     * Starts as CPU_TIME; only APP_SIZE switches the row text to a size, and every other mode
     * shows the CPU percentage.
     */
    private BatteryPrefManager.AppListSortMode sortMode;
    private OnClickStopListener listener;

    /**
     * Called from every row's button, whether it reads stop or detail; the button text is the only
     * difference.
     */
    public interface OnClickStopListener{
        public void onClickStop(PackageInfoEntity element);
    }

    /* Methods */
    public AppsTabListAdapter(Context context) // 생성자
    {
        this.context = context;
        this.packageInfoList = new ArrayList<>();
        this.sortMode = BatteryPrefManager.AppListSortMode.CPU_TIME;
    }

    @Override
    public int getCount(){
        return packageInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return packageInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when no recycled row is given, so each step below must overwrite every
            // field the previous row set.
            convertView = inflater.inflate(R.layout.row_content_list_apps, null);
        }   /* 여기서 infalter가 사용됨 */

        final PackageInfoEntity packageInfo = (PackageInfoEntity) getItem(position); /* Model (M): 데이터 자체를 관리 */

        AppCompatImageView appIconImageView = (AppCompatImageView) convertView.findViewById(R.id.image_app_icon);
        appIconImageView.setImageDrawable(packageInfo.getApplicationInfo().loadIcon(context.getPackageManager()));

        AppCompatTextView appNameTextView = (AppCompatTextView) convertView.findViewById(R.id.text_app_name);
        appNameTextView.setText(packageInfo.getName());

        AppCompatTextView consumpitionTextView = (AppCompatTextView) convertView.findViewById(R.id.text_app_consumpition);
        if(sortMode == BatteryPrefManager.AppListSortMode.APP_SIZE)
        {
            consumpitionTextView.setText(context.getString(R.string.size) + " : " + convertSizeFormat(packageInfo.getSize()));
        }
        else
        {
            // Percentage with two decimals, e.g. 12.345 gives "12.35 %".
            consumpitionTextView.setText(context.getString(R.string.consumption) + String.format(" : %.2f %%", packageInfo.getCpuPercent()));
        }

        ProgressBar consumptionProgress = (ProgressBar) convertView.findViewById(R.id.progress_app_consumpition);
        // The cast truncates rather than rounds, so 37.9 shows as 37; the bar shows CPU percentage
        // even in APP_SIZE mode.
        consumptionProgress.setProgress((int) packageInfo.getCpuPercent());

        AppCompatButton detailButton = (AppCompatButton) convertView.findViewById(R.id.button_app_detail);
        // A new listener on each bind, so the click carries this position's entity and not that of
        // the row the view was recycled from.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 등록된 리스너에 해당 App 정보를 전달
                if (listener != null) {
                    listener.onClickStop(packageInfo);
                }
            }
        });

        // A non-null process id marks the app as running; such rows show stop in green, and the
        // others show detail in grey.
        if(packageInfo.getProcessId() != null){ /* 활성화 중일 때 버튼 형태 표시 값 */
            detailButton.setText(R.string.stop);
            detailButton.setTextColor(Color.parseColor("#20a84a"));
        }
        else{
            detailButton.setText(R.string.detail);
            detailButton.setTextColor(Color.parseColor("#607d8b"));
        }

        return convertView;
    }

    /**
     * Divides by 1024 at most three times, stopping once the value is under 1024, then formats it
     * with two decimals and the unit; e.g. 3145728 becomes 3072 KB, then 3.00 MB, while 500 stays
     * 500.00 B. Values of 1024 GB or more stay in GB.
     */
    public String convertSizeFormat(long size){
        float floatSize = size;
        String unit = " B";
        if(floatSize >= 1024){
            unit = " KB";
            floatSize = (float) (floatSize / 1024.0);

            if(floatSize >= 1024){
                unit = " MB";
                floatSize = (float) (floatSize / 1024.0);

                if(floatSize >= 1024){
                    unit = " GB";
                    floatSize = (float) (floatSize / 1024.0);
                }
            }
        }
        return String.format("%.2f %s", floatSize, unit);
    }

    /**
     * Does not sort; call setSortMode afterwards to order the new list.
     */
    public void setPackageInfoList(ArrayList<PackageInfoEntity> packageInfoList){
        this.packageInfoList = packageInfoList;
    }

    public void setOnClickStopListener(OnClickStopListener listener){
        this.listener = listener;
    }

    public OnClickStopListener getListener(){
        return this.listener;
    }

    /**
     * Stores the mode, then sorts only the list held now, so a list set later stays unsorted until
     * this is called again.
     */
    public void setSortMode(BatteryPrefManager.AppListSortMode mode){
        this.sortMode = mode;
        switch (mode){
            case APP_NAME:
                packageInfoList = PackageInfoUtil.sortName(packageInfoList);
                break;
            case CPU_TIME:
                packageInfoList = PackageInfoUtil.sortCpuRate(packageInfoList);
                break;
            case APP_SIZE:
                packageInfoList = PackageInfoUtil.sortSize(packageInfoList);
                break;
        }
    }

    public BatteryPrefManager.AppListSortMode getSortMode(){
        return this.sortMode;
    }
}
