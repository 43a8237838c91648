/*
 * Shows a bottom sheet menu built from a title and two parallel arrays of item titles and icon
 * resource ids, and reports the tapped item to the callback listener. Values go in through
 * newInstance arguments or the setters and are read in onCreate. They are written to saved state
 * so they outlive recreation. setupDialog turns them into a header and a MenuListAdapter-backed
 * list. Tapping any row forwards the click and then closes the dialog.
 */
package com.zensatix.cytenor_bottom_menu.controller.dialog;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensatix.cytenor_bottom_menu.R;
import com.zensatix.cytenor_bottom_menu.controller.adapter.MenuListAdapter;

public class BottomMenuDialog extends BaseCallbackBottomSheetDialog<BottomMenuDialog.BottomMenuDialogCallbackListener> implements AdapterView.OnItemClickListener {

    /**
     * The constant names serve as the bundle keys for both the arguments and the saved state.
     */
    private enum Key {
        TITLE_DIALOG,
        TITLE_STR_ARRAY,
        ICON_RESOURCE_ARRAY
    }

    public interface BottomMenuDialogCallbackListener {
        void onItemClick(AdapterView<?> adapterView, View view, int position , long id);
    }

    private String mTitle;
    private String[] mTitleArray;
    private int[] mIconArray;

    /**
     * Builds with no menu arrays. setTitleArray and setIconArray must supply them before the sheet
     * is shown, since the adapter reads the title array's length.
     */
    public static BottomMenuDialog newInstance() {
        return newInstance(null,null,null);
    }

    public static BottomMenuDialog newInstance(String title) {
        return newInstance(title,null,null);
    }

    public static BottomMenuDialog newInstance(String[] titleArray, int[] iconArray) {
        return newInstance(null,titleArray,iconArray);
    }

    public static BottomMenuDialog newInstance(String title, String[] titleArray, int[] iconArray) {
        BottomMenuDialog bottomMenuDialog = new BottomMenuDialog();

        Bundle bundle = new Bundle();
        bundle.putString(Key.TITLE_DIALOG.name(),title);
        bundle.putStringArray(Key.TITLE_STR_ARRAY.name(),titleArray);
        bundle.putIntArray(Key.ICON_RESOURCE_ARRAY.name(),iconArray);
        // Arguments are always set here, which BaseCallbackBottomSheetDialog.setCallbackListener
        // relies on.
        bottomMenuDialog.setArguments(bundle);

        return bottomMenuDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null) {
            // Only fields still null are taken from the arguments, so values passed to the setters
            // before onCreate win over those given to newInstance.
            if (mTitle == null) {
                mTitle = getArguments().getString(Key.TITLE_DIALOG.name());
            }

            if (mTitleArray == null) {
                mTitleArray = getArguments().getStringArray(Key.TITLE_STR_ARRAY.name());
            }

            if (mIconArray == null) {
                mIconArray = getArguments().getIntArray(Key.ICON_RESOURCE_ARRAY.name());
            }
        }
        else {
            // After recreation the saved state replaces the fields outright, including values set
            // through setters.
            mTitle = savedInstanceState.getString(Key.TITLE_DIALOG.name());
            mTitleArray = savedInstanceState.getStringArray(Key.TITLE_STR_ARRAY.name());
            mIconArray = savedInstanceState.getIntArray(Key.ICON_RESOURCE_ARRAY.name());
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        dialog.setContentView(R.layout.dialog_bottom_menu);

        // Attributes come from the host activity's theme, so the activity must be attached when
        // the dialog is set up.
        TypedArray attributes = getActivity().obtainStyledAttributes(R.styleable.bottom_menu_style);

        View rootView = dialog.findViewById(R.id.view_root);
        int background = attributes.getColor(R.styleable.bottom_menu_style_menu_color_background, Integer.MIN_VALUE);
        if(background != Integer.MIN_VALUE) {
            rootView.setBackgroundColor(background);
        }

        ListView menuList = (ListView) dialog.findViewById(R.id.list_menu);
        menuList.setOnItemClickListener(this);

        MenuListAdapter adapter = new MenuListAdapter(getActivity(),mTitleArray, mIconArray);
        menuList.setAdapter(adapter);

        TextView headerTitleView = (TextView) dialog.findViewById(R.id.text_header);
        int titleColor = attributes.getColor(R.styleable.bottom_menu_style_menu_color_title, Integer.MIN_VALUE);
        if(titleColor != Integer.MIN_VALUE) {
            headerTitleView.setTextColor(titleColor);
        }
        // With no title the header is removed from the layout rather than left empty.
        if(mTitle != null) {
            headerTitleView.setText(mTitle);
        }
        else {
            headerTitleView.setVisibility(View.GONE);
        }

        attributes.recycle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Setter values live only in fields, not in the arguments, so saving them here is what
        // keeps them across recreation.
        outState.putString(Key.TITLE_DIALOG.name(), mTitle);
        outState.putStringArray(Key.TITLE_STR_ARRAY.name(), mTitleArray);
        outState.putIntArray(Key.ICON_RESOURCE_ARRAY.name(), mIconArray);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String[] getTitleArray() {
        return mTitleArray;
    }

    public void setTitleArray(String[] titleArray) {
        mTitleArray = titleArray;
    }

    public int[] getIconArray() {
        return mIconArray;
    }

    public void setIconArray(int[] iconArray) {
        mIconArray = iconArray;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The dialog is dismissed even when no listener is set.
        if(getCallbackListener() != null) {
            getCallbackListener().onItemClick(adapterView, view, position, id);
        }

        dismiss();
    }
}
