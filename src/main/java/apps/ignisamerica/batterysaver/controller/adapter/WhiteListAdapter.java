package apps.ignisamerica.batterysaver.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class customizes the ListView adapter to display a specific view for
 * each one of the called view and their check for the white list.
 */
public class WhiteListAdapter extends BaseAdapter {
    private final Context context;
    private List<PackageInfoEntity> packageInfoList;
    /**
     * Runs parallel to packageInfoList: index i holds the check state of app i. It must be at
     * least as long, or getView throws.
     */
    private List<Boolean> checkList;

    public WhiteListAdapter(Context context) {
        this.context = context;
        packageInfoList = new ArrayList<>();
        checkList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return packageInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return packageInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids do not stay with an app when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.
                            LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.
                    row_content_list_white_list, null);
        }

        // data
        final PackageInfoEntity packageInfoEntity = (PackageInfoEntity)
                getItem(position);
        // Reads the state by position; the two lists are set independently, so the caller keeps
        // them in step.
        final boolean check = checkList.get(position);

        // views
        final AppCompatImageView appIconImageView = (AppCompatImageView)
                convertView.findViewById(R.id.image_app_icon);

        appIconImageView.setImageDrawable(packageInfoEntity
                .getApplicationInfo().loadIcon(context.getPackageManager()));

        // Unchecked apps are dimmed to half opacity. Both branches set a value because rows are
        // recycled.
        if (check) {
            appIconImageView.setAlpha(1f);

        } else {
            appIconImageView.setAlpha(.5f);
        }

        final AppCompatTextView appNamerTextView = (AppCompatTextView)
                convertView.findViewById(R.id.text_app_name);

        appNamerTextView.setText(packageInfoEntity.getName());

        // Checked apps get the light text color and unchecked ones the darker one, set both ways
        // for the same recycling reason.
        if (check) {
            appNamerTextView.setTextColor(
                    Color.parseColor("#f4f5f5"));

        } else {
            appNamerTextView.setTextColor(
                    Color.parseColor("#566366"));
        }

        final AppCompatCheckBox whiteCheck = (AppCompatCheckBox)
                convertView.findViewById(R.id.check_white);

        // The checkbox only shows the state: no listener is set here, so a tap on it does not
        // change checkList.
        whiteCheck.setChecked(check);

        return convertView;
    }

    /**
     * store inside the adapter a package info list to convert to list view
     *
     * @param packageInfoList a list with package info entity with information
     *                        of the apps
     */
    public void setPackageInfoList(List<PackageInfoEntity> packageInfoList) {
        this.packageInfoList = packageInfoList;
    }

    /**
     * set the check values with a list with booleans that check if the row was
     * selected to the white list or not
     *
     * @param checkList the list of booleans to check with boolean value
     */
    public void setCheckList(List<Boolean> checkList) {
        this.checkList = checkList;
    }
}
