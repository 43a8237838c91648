/*
 * Shows a multiple-choice list and reports the checked rows both as positions and as the matching
 * entries of a parallel keys array. The initial checks come either from explicit positions or from
 * a set of keys looked up in that array, and positions take precedence whenever they are present.
 * Values come from the arguments or from setters called before the dialog is built. All five
 * values are saved and restored across recreation.
 */
package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;

import apps.ignisamerica.batterysaver.R;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class MultiListAlertDialog extends BaseCallbackDialog<MultiListAlertDialog.ListDialogListener> {

    /**
     * Passes an empty positions array, so the dialog opens with nothing checked.
     */
    public static MultiListAlertDialog newInstance(String title, String[] keys, String[] items) {
        return newInstance(title, keys, items, new int[0]);
    }

    public static MultiListAlertDialog newInstance(String title, String[] keys, String[] items, int[] selectedPositions) {
        MultiListAlertDialog instance = new MultiListAlertDialog();
        Bundle args = new Bundle();
        args.putString(Key.TITLE.name(), title);
        args.putStringArray(Key.KEYS.name(), keys);
        args.putStringArray(Key.ITEMS.name(), items);
        args.putIntArray(Key.SELECTED_POSITIONS.name(), selectedPositions);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Stores no positions, so the positions lookup in onCreateDialog yields null and the selected
     * keys decide the initial checks.
     */
    public static MultiListAlertDialog newInstance(String title, String[] keys, String[] items, String[] selectedKeys) {
        MultiListAlertDialog instance = new MultiListAlertDialog();
        Bundle args = new Bundle();
        args.putString(Key.TITLE.name(), title);
        args.putStringArray(Key.KEYS.name(), keys);
        args.putStringArray(Key.ITEMS.name(), items);
        args.putStringArray(Key.SELECTED_KEYS.name(), selectedKeys);
        instance.setArguments(args);
        return instance;
    }

    public interface ListDialogListener {
        void onSelection(String tag, Integer[] positions, String[] keys);
    }

    private enum Key {
        TITLE,
        KEYS,
        ITEMS,
        SELECTED_POSITIONS,
        SELECTED_KEYS
    }

    private String title;
    private String[] keys;
    private String[] items;
    private int[] selectedPositions;
    private String[] selectedKeys;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without saved state, a field already set through a setter is kept and only null fields
        // are read from the arguments. With saved state, every field is replaced.
        if (savedInstanceState == null) {
            if (title == null) {
                this.title = getArguments().getString(Key.TITLE.name());
            }
            if (keys == null) {
                this.keys = getArguments().getStringArray(Key.KEYS.name());
            }

            if (items == null) {
                this.items = getArguments().getStringArray(Key.ITEMS.name());
            }

            if (selectedPositions == null) {
                this.selectedPositions = getArguments().getIntArray(Key.SELECTED_POSITIONS.name());
            }

            if (selectedKeys == null) {
                this.selectedKeys = getArguments().getStringArray(Key.SELECTED_KEYS.name());
            }
        } else {
            this.title = savedInstanceState.getString(Key.TITLE.name());
            this.keys = savedInstanceState.getStringArray(Key.KEYS.name());
            this.items = savedInstanceState.getStringArray(Key.ITEMS.name());
            this.selectedPositions = savedInstanceState.getIntArray(Key.SELECTED_POSITIONS.name());
            this.selectedKeys = savedInstanceState.getStringArray(Key.SELECTED_KEYS.name());
        }

        // 초기 선택 리스트 설정
        List<Integer> initialSelection = new ArrayList<>();
        // A non-null positions array wins even when it is empty, so the keys branch runs only when
        // no positions were given. The keys array must then be non-null.
        if (selectedPositions != null) {
            for (int position : selectedPositions)
                initialSelection.add(position);
        } else if (selectedKeys != null) {
            // Indices are collected in the order of keys, each at most once because of the break.
            // For example, keys {"a","b","c"} with selected {"c","a","x"} gives [0, 2], and
            // unknown keys are ignored.
            for (int i=0; i<keys.length; i++) {
                String key = keys[i];
                for (String selectedKey : selectedKeys) {
                    if (key.equals(selectedKey)) {
                        initialSelection.add(i);
                        break;
                    }
                }
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(title);
        builder.items(items);
        // These indices are checked when the list opens. They refer to rows of items, so items and
        // keys must line up index by index.
        builder.itemsCallbackMultiChoice(initialSelection.toArray(new Integer[initialSelection.size()]),
                new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Each checked position is used as an index into keys, so keys needs at
                        // least as many entries as items. For which = [0, 2], the listener gets
                        // the keys at 0 and 2 alongside the positions.
                        String[] whichKeys = new String[which.length];
                        for (int i = 0; i < which.length; i++) {
                            int position = which[i];
                            whichKeys[i] = keys[position];
                        }

                        if (getCallbackListener() != null) {
                            getCallbackListener().onSelection(getTag(), which, whichKeys);
                        }

                        return false;
                    }
                });
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        // Only the negative action gets a fixed white text color; the positive one keeps the
        // library's default.
        builder.negativeColor(Color.WHITE);

        return builder.build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Key.TITLE.name(), this.title);
        outState.putStringArray(Key.KEYS.name(), keys);
        outState.putStringArray(Key.ITEMS.name(), items);
        outState.putIntArray(Key.SELECTED_POSITIONS.name(), selectedPositions);
        outState.putStringArray(Key.SELECTED_KEYS.name(), selectedKeys);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setSelectedPositions(int[] selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    public void setSelectedKeys(String[] selectedKeys) {
        this.selectedKeys = selectedKeys;
    }
}
