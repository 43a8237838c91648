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
        ListView list = shown.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shown.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(Arrays.asList("days[0, 2][mon, wed]"), got);
    }
}
