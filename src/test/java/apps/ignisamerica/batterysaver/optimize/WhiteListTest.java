package apps.ignisamerica.batterysaver.optimize;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.TestHost;
import apps.ignisamerica.batterysaver.controller.activity.OptimizeCleanActivity;
import apps.ignisamerica.batterysaver.controller.activity.WhiteListActivity;
import apps.ignisamerica.batterysaver.controller.adapter.OptimizeCleanListAdapter;
import apps.ignisamerica.batterysaver.model.database.WhiteListDao;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.entity.WhiteListEntity;
import apps.ignisamerica.batterysaver.model.manager.BatterySQLiteHelper;

import static android.os.Looper.getMainLooper;
import static apps.ignisamerica.batterysaver.TestHost.app;
import static apps.ignisamerica.batterysaver.TestHost.battery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The white list, opened from the Optimize menu (SettingsTest opens it from Settings). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.class, shadows = {TestHost.Processes.class, TestHost.Proc.class})
public class WhiteListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        battery(50, 0, 300);
        app("com.example.alpha", 1001, 50);
        app("com.example.beta", 1002, 50);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private OptimizeCleanActivity optimize() {
        OptimizeCleanActivity activity = Robolectric.buildActivity(OptimizeCleanActivity.class).setup().get();
        idle();
        return activity;
    }

    private List<String> optimizedApps(OptimizeCleanActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_optimize);
        List<String> names = new ArrayList<>();
        for (PackageInfoEntity app : ((OptimizeCleanListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getAppPackageList()) {
            names.add(app.getPackageName());
        }
        return names;
    }

    private List<String> rows() {
        SQLiteDatabase db = new BatterySQLiteHelper(context).getReadableDatabase();
        List<String> rows = new ArrayList<>();
        for (WhiteListEntity entity : new WhiteListDao(db).selectAll()) rows.add(entity.getPackageName());
        db.close();
        return rows;
    }

    @Test
    public void tickedAppIsSavedAndLeftAloneByTheNextOptimizeUntilUnticked() {
        OptimizeCleanActivity optimize = optimize();
        shadowOf(optimize).clickMenuItem(R.id.action_white_list);
        Intent open = shadowOf(optimize).getNextStartedActivity();
        assertEquals(WhiteListActivity.class.getName(), open.getComponent().getClassName());

        WhiteListActivity activity = Robolectric.buildActivity(WhiteListActivity.class, open).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.list_white_list);
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(rows().contains("com.example.alpha"));
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.check_white)).isChecked());
        assertEquals(Html.fromHtml(context.getString(R.string.white_list_desc, 1)).toString(),
                ((TextView) activity.findViewById(R.id.text_white_list_desc)).getText().toString());
        assertEquals("[com.example.beta]", optimizedApps(optimize()).toString());

        list.performItemClick(null, 0, 0);
        idle();
        assertFalse(rows().contains("com.example.alpha"));
        assertEquals(2, optimizedApps(optimize()).size());
    }
}
