/*
 * Turns two parallel arrays, row titles and icon drawable resource ids, into list rows for the
 * bottom menu. Each row reuses a recycled view or inflates a new one. Where the bottom_menu_style
 * theme attributes set them, it applies their background, text color and font. It then fills title
 * and icon by position and starts a slide-up animation delayed by that position.
 */
package com.zensatix.cytenor_bottom_menu.controller.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.zensatix.cytenor_bottom_menu.R;

@SuppressWarnings("ResourceType") public class MenuListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mTitleArray;
    private int[] mIconArray;

    /**
     * Both arrays are kept by reference. The row count comes from titleArray, so iconArray must be
     * at least as long or getView fails with an index error.
     */
    public MenuListAdapter(Context context, String[] titleArray, int[] iconArray) {
        mContext = context;
        mTitleArray = titleArray;
        mIconArray = iconArray;
    }

    @Override
    public int getCount() {
        return mTitleArray.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed; no row object exists beyond the two arrays.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_list_menu,null);
        }

        TypedArray attributes = mContext.obtainStyledAttributes(R.styleable.bottom_menu_style);

        View bottomMenuContentView = view.findViewById(R.id.view_content);
        // Integer.MIN_VALUE marks an attribute the theme leaves unset, and in that case the
        // layout's own background, color or font is kept.
        int bottomMenuContentViewResourceId = attributes.getResourceId(R.styleable.bottom_menu_style_menu_selector_list,Integer.MIN_VALUE);
        if(bottomMenuContentViewResourceId != Integer.MIN_VALUE) {
            bottomMenuContentView.setBackgroundResource(bottomMenuContentViewResourceId);
        }

        AppCompatTextView titleView = (AppCompatTextView) view.findViewById(R.id.text_title);
        int titleViewColor = attributes.getColor(R.styleable.bottom_menu_style_menu_color_text, Integer.MIN_VALUE);
        if(titleViewColor != Integer.MIN_VALUE) {
            titleView.setTextColor(titleViewColor);
        }
        String fontPath = attributes.getString(R.styleable.bottom_menu_style_menu_font_path);
        if(fontPath != null) {
            // A typeface is loaded from the asset path on every getView call, not cached.
            Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), fontPath);
            if(typeFace != null) {
                titleView.setTypeface(typeFace);
            }
        }
        titleView.setText(mTitleArray[position]);

        AppCompatImageView iconImage = (AppCompatImageView) view.findViewById(R.id.image_icon);
        iconImage.setImageResource(mIconArray[position]);

        attributes.recycle();

        // Stagger the slide-up animation of each row
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        // Row 0 waits 100 ms, row 1 150 ms and row 3 250 ms, so rows slide in one after another.
        animation.setStartOffset((position*50) + 100);
        view.startAnimation(animation);

        return view;
    }
}
