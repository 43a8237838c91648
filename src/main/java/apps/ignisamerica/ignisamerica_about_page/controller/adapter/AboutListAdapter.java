/*
 * List adapter that builds each row from parallel lists of titles and icons and styles it from the
 * about_style theme attributes. getCount uses only the title list, so the icon list needs at least
 * as many entries. getView reuses convertView when given and inflates only otherwise. It then
 * reapplies background, text color, typeface, text and icon on every call, so a recycled row never
 * keeps an earlier position's content. Each theme attribute is optional; one that is absent leaves
 * the layout's own value.
 */
package apps.ignisamerica.ignisamerica_about_page.controller.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import apps.ignisamerica.ignisamerica_about_page.R;

import java.util.List;

public class AboutListAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mTitleArray;
	private List<Drawable> mIconArray;

	public AboutListAdapter(Context context, List<String> titleArray, List<Drawable> iconArray) {
		this.mContext = context;
		this.mTitleArray = titleArray;
		this.mIconArray = iconArray;
	}

	@Override
	public int getCount() {
		return mTitleArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the title; row data is looked up by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View row = convertView;

		if (row == null) {
			// inflates the row layout of the list
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.adapter_list_about, null);
		}

		// get values from custom style
		TypedArray typedArray = this.mContext.obtainStyledAttributes(R.styleable.about_style);

		// sets content background
		View aboutListContentView = row.findViewById(R.id.view_content_list_about);
		// Integer.MIN_VALUE is the "not set" marker, so the layout's own background stays when the
		// theme defines none.
		int aboutListContentViewResourceId = typedArray.getResourceId(R.styleable.about_style_about_selector_list, Integer.MIN_VALUE);
		if (aboutListContentViewResourceId != Integer.MIN_VALUE) {
			aboutListContentView.setBackgroundResource(aboutListContentViewResourceId);
		}

		// sets text title color and font
		AppCompatTextView titleTextView = (AppCompatTextView) row.findViewById(R.id.text_content);
		// The same marker is used for color, so an ARGB value equal to Integer.MIN_VALUE
		// (0x80000000) is treated as unset.
		int titleViewColor = typedArray.getColor(R.styleable.about_style_about_color_text_list, Integer.MIN_VALUE);
		if (titleViewColor != Integer.MIN_VALUE) {
			titleTextView.setTextColor(titleViewColor);
		}
		String fontPath = typedArray.getString(R.styleable.about_style_about_font_path);
		if (fontPath != null) {
			// The path is relative to the assets folder, and a new Typeface is created on each
			// getView call.
			Typeface typeFace = Typeface.createFromAsset(this.mContext.getAssets(), fontPath);
			if (typeFace != null) {
				titleTextView.setTypeface(typeFace);
			}
		}
		titleTextView.setText(this.mTitleArray.get(position));

		// sets icon
		AppCompatImageView iconImage = (AppCompatImageView) row.findViewById(R.id.image_icon);
		// Indexed by the same position as the title, so both lists must be in the same order.
		iconImage.setImageDrawable(this.mIconArray.get(position));

		// recycle type array
		typedArray.recycle();

		return row;
	}

}
