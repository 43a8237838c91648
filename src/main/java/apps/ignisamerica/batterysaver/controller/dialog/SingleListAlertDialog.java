/*
 * Presents a single-choice list in a Material dialog and reports the tapped position to the host
 * together with this fragment's tag. Title, items and preselection come from the newInstance
 * arguments, from the setters, or from saved state. onSaveInstanceState writes them back so a
 * recreated dialog rebuilds the same list. The tag lets one listener tell several of these dialogs
 * apart.
 */
package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import apps.ignisamerica.batterysaver.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class SingleListAlertDialog extends BaseCallbackDialog<SingleListAlertDialog.ListDialogListener> {
    /**
     * Enum names serve as bundle keys for both the arguments and the saved state.
     */
    private static enum Key {
        TITLE,
        ITEMS,
        SELECTED
    }

    private String title;
    private String[] items;
    /**
     * Boxed so that null means "not set yet"; onCreateDialog falls back to the argument only while
     * it is null.
     */
    private Integer selected;

    public static SingleListAlertDialog newInstance(String title, String[] items) {
        // Passes -1 as the preselected index, which is not a valid position in any list.
        return newInstance(title, items, -1);
    }

    public static SingleListAlertDialog newInstance(String title, String[] items, int selected) {
        SingleListAlertDialog dialog = new SingleListAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString(Key.TITLE.name(), title);
        bundle.putStringArray(Key.ITEMS.name(), items);
        bundle.putInt(Key.SELECTED.name(), selected);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On first creation, a value set through a setter wins over the argument. After
        // recreation, saved state replaces both.
        if (savedInstanceState == null) {
            if (title == null) {
                title = getArguments().getString(Key.TITLE.name());
            }
            if (items == null) {
                items = getArguments().getStringArray(Key.ITEMS.name());
            }
            if (selected == null) {
                selected = getArguments().getInt(Key.SELECTED.name());
            }
        } else {
            title = savedInstanceState.getString(Key.TITLE.name());
            items = savedInstanceState.getStringArray(Key.ITEMS.name());
            selected = savedInstanceState.getInt(Key.SELECTED.name());
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(title);

        builder.items(items);

        builder.itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if (getCallbackListener() != null) {
                    // Passes the tag along with the position, so one listener can serve several
                    // list dialogs. Without a listener the tap is not reported.
                    getCallbackListener().onSelectItem(getTag(), which);
                }
                return false;
            }
        });

        builder.negativeText(R.string.cancel);
        builder.negativeColor(Color.WHITE);

        return builder.build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Key.TITLE.name(), title);
        outState.putStringArray(Key.ITEMS.name(), items);
        // selected is unboxed here, so it must already hold a value, which onCreateDialog or
        // setSelected provides.
        outState.putInt(Key.SELECTED.name(), selected);
    }

    /**
     * The setters take effect only before the first build, because saved state overrides them
     * after recreation.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public interface ListDialogListener {
        void onSelectItem(String tag, int position);
    }
}
