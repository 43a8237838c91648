package apps.ignisamerica.batterysaver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apps.ignisamerica.batterysaver.controller.activity.MainActivity;
import apps.ignisamerica.batterysaver.controller.activity.SplashActivity;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;

import static apps.ignisamerica.batterysaver.TestHost.app;
import static apps.ignisamerica.batterysaver.TestHost.device;
import static apps.ignisamerica.batterysaver.TestHost.frames;
import static apps.ignisamerica.batterysaver.TestHost.navigation;
import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app as the launcher does, under Robolectric, and shows its main screen.
 *   mvn -q test -Dtest=StartApp -Dgroup=A|B -Dsection=OPTIMIZE|BATTERY|MODE|SCHEDULE|APP [-Dlevel=64] [-Dplugged=0|1|2]
 * The host's part only (TestHost): a device with an ANDROID_ID, display settings, free memory,
 * the battery's sticky broadcast and three installed apps; the launch API and plain HTTP on a
 * closed loopback port.
 * Prints the toolbar title, the section names and the first rows; saves a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = TestHost.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        String group = System.getProperty("group", "A");
        String section = System.getProperty("section", "");
        Application app = RuntimeEnvironment.getApplication();
        device(Integer.getInteger("level", 64), Integer.getInteger("plugged", 0));
        app("com.example.notes", 0, 0, false, 3 << 20);
        app("com.example.maps", 0, 0, false, 24 << 20);
        app("com.android.camera", 0, 0, true, 9 << 20);
        navigation(BatteryPrefManager.ABTestNavigation.valueOf(group));

        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + ", opens " + main.getComponent().getShortClassName());

        @SuppressWarnings("unchecked")
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(main.getComponent().getClassName()), main).setup();
        Activity activity = controller.get();
        if (!section.isEmpty()) {
            controller.newIntent(MainActivity.newInstance(app, MainActivity.Tab.valueOf(section)));
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            if (drawer != null) {
                drawer.closeDrawers();
            }
        }
        frames(activity, 3000);

        System.out.println("Toolbar: " + text(activity.findViewById(R.id.toolbar_title_1)) + " " + text(activity.findViewById(R.id.toolbar_title_2)));
        List<String> sections = new ArrayList<>();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int i = 0; pager != null && i < pager.getAdapter().getCount(); i++) {
            sections.add((i == pager.getCurrentItem() ? "*" : "") + pager.getAdapter().getPageTitle(i));
        }
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation);
        for (int i = 0; navigation != null && i < navigation.getMenu().size(); i++) {
            Menu menu = navigation.getMenu().getItem(i).hasSubMenu() ? navigation.getMenu().getItem(i).getSubMenu() : null;
            sections.add(navigation.getMenu().getItem(i).getTitle().toString());
            for (int j = 0; menu != null && j < menu.size(); j++) {
                sections.add(menu.getItem(j).getTitle().toString());
            }
        }
        System.out.println("Sections: " + String.join(", ", sections));
        ListView list = shownList(activity.getWindow().getDecorView());
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            if (!texts.isEmpty()) {
                System.out.println("  row: " + String.join(" | ", texts));
            }
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("out", "target"), "start-" + group + (section.isEmpty() ? "" : "-" + section) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static String text(View view) {
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static ListView shownList(View view) {
        if (view instanceof ListView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
