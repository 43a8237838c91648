/*
 * Backs a list of modes where each row shows a mode's name and description, a radio button that is
 * checked only when the mode's id equals selectedId, and an edit button hidden for system modes. A
 * tap on a row or on its edit button passes that row's mode to the registered
 * SelectModeListListener. setModeList and setSelectedId only swap fields, so the owner must ask
 * the list to redraw before rows change.
 */
package apps.ignisamerica.batterysaver.controller.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class customizes the ListView adapter to display a specific view for
 * each of the items on the mode selection list
 */

public class SelectModeListAdapter extends BaseAdapter {
    private Context context;
    private List<ModeEntity> modeList;
    private SelectModeListListener selectModeListListener;
    /**
     * Null means no row is checked. Ids are compared with equals rather than ==, so two boxed
     * Integers with the same value still match.
     */
    private Integer selectedId;

    public SelectModeListAdapter(Context context) {
        // Starts with an empty list, so getCount is 0 until setModeList supplies modes.
        this(context, new ArrayList<ModeEntity>());
    }

    public SelectModeListAdapter(Context context, List<ModeEntity> modeList) {
        this.context = context;
        // The list is kept by reference, so later changes the caller makes to it show on the next
        // redraw.
        this.modeList = modeList;
    }

    @Override
    public int getCount() {
        return modeList.size();
    }

    @Override
    public Object getItem(int position) {
        return modeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the mode's own id, not its position.
        return ((ModeEntity) getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list has no recycled row to reuse.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_mode_item, null);
        }

        final ModeEntity mode = (ModeEntity) getItem(position);

        // Put padding in row according to position

        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to the nearest pixel: at density 2.0, 8*2+0.5 = 16.5
        // gives 16, and at density 1.5, 12.5 gives 12.
        final int dp8 = (int)(8 * scale + 0.5f);
        final int dp16 = (int)(16 * scale + 0.5f);

        // The first row gets extra top space and the last row extra bottom space. With one row,
        // position 0 matches first, so that row gets only top padding. Each branch sets all four
        // sides so a recycled row drops its old padding.
        if (position == 0) {
            convertView.setPadding(dp16, dp8, 0, 0);

        } else if (position == getCount() - 1) {
            convertView.setPadding(dp16, 0, 0, dp8);

        } else {
            convertView.setPadding(dp16, 0, 0, 0);
        }

        // Mode selection click.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the click happens, so a listener set after the rows
                // were bound still receives clicks.
                if (selectModeListListener != null) {
                    selectModeListListener.onClickCell(mode);
                }
            }
        });

        // Name text.
        final AppCompatTextView nameTextView = (AppCompatTextView)
                convertView.findViewById(R.id.text_name);
        nameTextView.setText(mode.getName());

        // Description text.
        final AppCompatTextView descriptionTextView = (AppCompatTextView)
                convertView.findViewById(R.id.text_description);
        descriptionTextView.setText(mode.getDescription());

        // Radio select.
        final AppCompatRadioButton selectRadioButton = (AppCompatRadioButton)
                convertView.findViewById(R.id.radio_select);

        // Both branches are needed because a recycled row may still be checked from another mode.
        if ((selectedId != null) && selectedId.equals(mode.getId())) {
            selectRadioButton.setChecked(true);
        } else {
            selectRadioButton.setChecked(false);
        }

        // Edit button.
        final AppCompatImageButton editButton = (AppCompatImageButton)
                convertView.findViewById(R.id.button_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectModeListListener != null) {
                    selectModeListListener.onClickEdit(mode);
                }
            }
        });

        // Visibility is set both ways for the same reason: a reused row may come from a system
        // mode or a user mode.
        if (mode.isSystem()) {
            editButton.setVisibility(View.GONE);

        } else {
            editButton.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void setSelectModeListListener(SelectModeListListener
            selectModeListListener) {
        this.selectModeListListener = selectModeListListener;
    }

    public void setModeList(List<ModeEntity> modeList) {
        this.modeList = modeList;
    }

    /**
     * Passing null clears the check from every row.
     */
    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }

    // Receives clicks on a row and on its edit button
    public interface SelectModeListListener {
        void onClickCell(ModeEntity modeEntity);
        void onClickEdit(ModeEntity modeEntity);
    }
}
