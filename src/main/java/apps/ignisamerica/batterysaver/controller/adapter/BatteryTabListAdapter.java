/*
 * Feeds a list view with rows of icon, name and time text built from BatteryTabListItem values,
 * followed by one extra blank row. Two view types keep the inflated item rows and the plain blank
 * View in separate recycling pools, so getView can reuse convertView without checking its kind.
 * Every row is disabled, so the list only displays. The item list is swapped as a whole through
 * its setter.
 */
package apps.ignisamerica.batterysaver.controller.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import apps.ignisamerica.batterysaver.R;

import java.util.ArrayList;
import java.util.List;

public class BatteryTabListAdapter extends BaseAdapter {
    /* Inner Class */
    public static class BatteryTabListItem {
        /* Instance Members */
        private int mIconResource;
        private String mName;
        /**
         * Time is an already formatted string shown as is; the adapter does no time formatting.
         */
        private String mTime;

        /* Methods */
        public BatteryTabListItem(int iconResource, String name, String time){
            this.mIconResource = iconResource;
            this.mName = name;
            this.mTime = time;
        }

        public int getIconResource(){
            return this.mIconResource;
        }
        public String getName(){
            return this.mName;
        }
        public String getTime(){
            return this.mTime;
        }
    }

    /* Instance Members */
    private final Context mContext;
    private List<BatteryTabListItem> mBatteryTabListInfoList;

    /* Methods */
    public BatteryTabListAdapter(Context context){
        this.mContext = context;
        this.mBatteryTabListInfoList = new ArrayList<>();
    }

    @Override
    public int getViewTypeCount(){
        // Must match the two values getItemViewType returns, 0 and 1.
        return 2;
    }

    // position 타입 얻기
    @Override
    public int getItemViewType(int position){
        int viewType;
        // Any position at or past the list size is the trailing blank row; e.g. with 3 items,
        // positions 0 to 2 are type 0 and position 3 is type 1.
        if(position < mBatteryTabListInfoList.size()){/* BatteryTabListInfo를 가지고 있는 개수보다 적으면 view type */
            viewType = 0;
        }
        else{   /* dummy type */
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public int getCount() {
        // One more than the item count, for the blank row; an empty list still yields one row.
        return mBatteryTabListInfoList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the blank row, so only type-0 positions may cast the result.
        return (position < mBatteryTabListInfoList.size()) ? mBatteryTabListInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)){
            case 0: /* BatteryTabList가 있는 경우 해당 정보 표시 */
                view = getBatteryView(position, convertView, parent);
                break;
            default:    /* 비어있는 항목일 경우 */
                view = getDummyView(position, convertView, parent);
                break;
        }
        return view;
    }

    private View getBatteryView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when no type-0 view is recycled; all three fields are set on each
            // bind, so reused rows carry no stale data.
            convertView = inflater.inflate(R.layout.row_battery_item, null);
        } // 레이아웃 인플레이션
        final BatteryTabListItem batteryTabListItem = (BatteryTabListItem)getItem(position);

        AppCompatImageView iconImageView = (AppCompatImageView)convertView.findViewById(R.id.image_icon);
        iconImageView.setImageResource(batteryTabListItem.getIconResource());

        AppCompatTextView nameTextView = (AppCompatTextView)convertView.findViewById(R.id.text_name);
        nameTextView.setText(batteryTabListItem.getName());

        AppCompatTextView timeTextView = (AppCompatTextView)convertView.findViewById(R.id.text_time);
        timeTextView.setText(batteryTabListItem.getTime());

        return convertView;
    }
    private View getDummyView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // An empty View with no content, created once and then reused for the blank row.
            convertView = new View(mContext);
        }
        return convertView;
    }
    /**
     * Disabling every position means no row responds to clicks, blank row included.
     */
    @Override
    public boolean isEnabled(int position) {
        /* 아이템을 클릭할 수 없도록 함 */
        return false;
    }

    /**
     * Stores the caller's list by reference and does not tell the list view to refresh.
     */
    public void setBatteryTabListInfoList(List<BatteryTabListItem> batteryTabListItemList){
        this.mBatteryTabListInfoList = batteryTabListItemList;
    }

    public List<BatteryTabListItem> getBatteryTabListInfoList(){
        return this.mBatteryTabListInfoList;
    }
}
