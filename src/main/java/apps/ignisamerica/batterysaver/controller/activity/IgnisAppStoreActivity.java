package apps.ignisamerica.batterysaver.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;

import jp.obbeza.common.util.IntentUtils;

/**
 * Family apps: the maker's apps listed in R.array.ctl_family_app_ids (names and descriptions in
 * the arrays of the same order). Each row tells whether the app is installed and opens its store
 * page.
 */
public class IgnisAppStoreActivity extends BaseActivity {

    public static Intent newInstance(Context context) {
        return new Intent(context, IgnisAppStoreActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignis_app_store);
        setupToolbar(R.string.ctl_title_family_apps__1, R.string.ctl_title_family_apps__2);

        final String[] ids = getResources().getStringArray(R.array.ctl_family_app_ids);
        String[] names = getResources().getStringArray(R.array.ctl_family_app_names);
        String[] descriptions = getResources().getStringArray(R.array.ctl_family_app_descriptions);

        ListView listView = (ListView) findViewById(R.id.list_family_apps);
        listView.setAdapter(new FamilyAppsAdapter(this, ids, names, descriptions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(IntentUtils.createPlayStoreIntent(ids[position]));
            }
        });
    }

    private static class FamilyAppsAdapter extends BaseAdapter {
        private final Context context;
        private final String[] ids;
        private final String[] names;
        private final String[] descriptions;

        FamilyAppsAdapter(Context context, String[] ids, String[] names, String[] descriptions) {
            this.context = context;
            this.ids = ids;
            this.names = names;
            this.descriptions = descriptions;
        }

        @Override
        public int getCount() {
            return ids.length;
        }

        @Override
        public Object getItem(int position) {
            return ids[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.row_family_app, parent, false);
            }
            PackageManager packageManager = context.getPackageManager();
            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.image_family_app_icon);
            TextView statusTextView = (TextView) convertView.findViewById(R.id.text_family_app_status);
            try {
                iconImageView.setImageDrawable(packageManager.getApplicationIcon(ids[position]));
                statusTextView.setText(R.string.ctl_family_app_installed);
            } catch (PackageManager.NameNotFoundException e) {
                iconImageView.setImageResource(R.drawable.ctl_ic_family_app);
                statusTextView.setText(R.string.ctl_family_app_get);
            }
            ((TextView) convertView.findViewById(R.id.text_family_app_name)).setText(names[position]);
            ((TextView) convertView.findViewById(R.id.text_family_app_description)).setText(descriptions[position]);
            return convertView;
        }
    }
}
