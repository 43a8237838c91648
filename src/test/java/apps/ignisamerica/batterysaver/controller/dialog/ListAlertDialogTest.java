package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Application;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListAlertDialogTest {

    private static void tap(MaterialDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void multiListHandsCheckedPositionsAndTheirKeys() {
        final List<String> got = new ArrayList<>();
        MultiListAlertDialog dialog = MultiListAlertDialog.newInstance("Days",
                new String[]{"mon", "tue", "wed"}, new String[]{"Monday", "Tuesday", "Wednesday"},
                new String[]{"wed"});
        dialog.setCallbackListener(new MultiListAlertDialog.ListDialogListener() {
            @Override
            public void onSelection(String tag, Integer[] positions, String[] keys) {
                got.add(tag + Arrays.toString(positions) + Arrays.toString(keys));
            }
        });
        DialogTestSupport.show(dialog, "days");

        MaterialDialog shown = (MaterialDialog) dialog.getDialog();
        tap(shown, 0);
        shown.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(Arrays.asList("days[0, 2][mon, wed]"), got);
    }

    @Test
    public void singleListHandsTheTappedPosition() {
        final List<String> got = new ArrayList<>();
        SingleListAlertDialog dialog = SingleListAlertDialog.newInstance("Mode",
                new String[]{"Deep sleep", "Balanced", "Default"}, 1);
        dialog.setCallbackListener(new SingleListAlertDialog.ListDialogListener() {
            @Override
            public void onSelectItem(String tag, int position) {
                got.add(tag + position);
            }
        });
        DialogTestSupport.show(dialog, "mode");

        tap((MaterialDialog) dialog.getDialog(), 2);

        assertEquals(Arrays.asList("mode2"), got);
    }
}
