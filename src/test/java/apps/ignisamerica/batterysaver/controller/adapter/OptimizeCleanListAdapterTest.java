package apps.ignisamerica.batterysaver.controller.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptimizeCleanListAdapterTest {
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat);

    /** Binds every row, runs the fade-out and counts the end callbacks. */
    private int endCallbacks(OptimizeCleanListAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getView(i, null, null);
        }
        final int[] ends = {0};
        adapter.startFadeoutAppsAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ends[0]++;
            }
        });
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return ends[0];
    }

    @Test
    public void endsOnceAfterAppIconsAndCheckedSettingsOtherThanBrightness() {
        ArrayList<PackageInfoEntity> apps = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PackageInfoEntity app = new PackageInfoEntity();
            app.setApplicationInfo(context.getApplicationInfo());
            apps.add(app);
        }
        OptimizeCleanListAdapter adapter = new OptimizeCleanListAdapter(context);
        adapter.setAppPackageList(apps);
        adapter.setIsSceenLockChecked(true);
        adapter.setIsWifiChecked(true);

        assertEquals(1, endCallbacks(adapter));
    }

    @Test
    public void endsOnceWhenNothingIsAnimated() {
        OptimizeCleanListAdapter adapter = new OptimizeCleanListAdapter(context);

        assertEquals(1, endCallbacks(adapter));
    }
}
