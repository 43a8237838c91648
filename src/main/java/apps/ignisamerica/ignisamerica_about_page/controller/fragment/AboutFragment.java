package apps.ignisamerica.ignisamerica_about_page.controller.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.ignisamerica.ignisamerica_about_page.R;
import apps.ignisamerica.ignisamerica_about_page.controller.adapter.AboutListAdapter;
import apps.ignisamerica.ignisamerica_about_page.model.util.AboutUtil;
import apps.ignisamerica.ignisamerica_about_page.model.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends BaseFragment {
    /**
     * Each constant's name() is the Bundle key, used both for the fragment arguments and for the
     * saved instance state.
     */
    private enum Key {
        APP_NAME,
        APP_IMAGE,
        SHARE_TEXT,
    }

    /**
     * Implemented by the host and attached with setListener; only the family apps row goes through
     * it rather than starting an intent.
     */
    public interface AboutFragmentCallbackListener {
        void onClickFamilyApps();
    }

    private AboutFragmentCallbackListener mListener;
    private String mAppName;
    private int mAppImageResourceId;
    private String mShareText;
    private Typeface mTypeFace;
    /**
     * Valid only from its assignment in onCreateView until recycle() in onDestroyView; header and
     * footer builders read it during that window.
     */
    private TypedArray mTypedArray;

    /**
     * Passes the sentinels null, Integer.MIN_VALUE and null so that onCreateView resolves all
     * three values from the theme.
     */
    public static AboutFragment newInstance() {
        return newInstance(null, Integer.MIN_VALUE, null);
    }

    /**
     * Every argument is stored even when null, and Integer.MIN_VALUE for the icon means no icon
     * was given; onCreateView treats these values as a request to use the theme.
     */
    @SuppressWarnings("WeakerAccess")
    public static AboutFragment newInstance(String appName, @DrawableRes int appIconResourceId, String shareText) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString(Key.APP_NAME.name(), appName);
        args.putInt(Key.APP_IMAGE.name(), appIconResourceId);
        args.putString(Key.SHARE_TEXT.name(), shareText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // A new array is obtained on each view creation and matched by the recycle() in
        // onDestroyView.
        mTypedArray = getActivity().obtainStyledAttributes(R.styleable.about_style);

        // On first creation, arguments win and the theme fills gaps; on recreation only the saved
        // values are used, so the theme is not consulted again for these three.
        if(savedInstanceState == null) {
            mAppName = getArguments().getString(Key.APP_NAME.name());
            if(mAppName == null) {
                mAppName = mTypedArray.getString(R.styleable.about_style_about_text_app_name);
            }
            // newInstance always writes this key, so the value is either a real id or the
            // Integer.MIN_VALUE sentinel.
            mAppImageResourceId = getArguments().getInt(Key.APP_IMAGE.name());
            if(mAppImageResourceId == Integer.MIN_VALUE) {
                // If the theme also lacks the attribute, the sentinel stays and getHeaderView
                // leaves the layout's own image in place.
                mAppImageResourceId = mTypedArray.getResourceId(
                        R.styleable.about_style_about_image_launcher,
                        Integer.MIN_VALUE);
            }
            mShareText = getArguments().getString(Key.SHARE_TEXT.name());
            if(mShareText == null) {
                mShareText = mTypedArray.getString(R.styleable.about_style_about_text_share_text);
            }
        } else {
            mAppName = savedInstanceState.getString(Key.APP_NAME.name());
            // The default matches the sentinel, so a missing key still means no icon.
            mAppImageResourceId = savedInstanceState.getInt(Key.APP_IMAGE.name(), Integer.MIN_VALUE);
            mShareText = savedInstanceState.getString(Key.SHARE_TEXT.name());
        }

        // An asset path; when the attribute is absent no Typeface is created and the text views
        // keep the font from their layouts.
        String fontPath = mTypedArray.getString(R.styleable.about_style_about_font_path);
        if(fontPath != null) {
            mTypeFace = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        }

        // The order of these titles must match the order of iconArray and the positions in the
        // click switch below; adding or moving a row means changing all three.
        List<String> titleArray = new ArrayList<>();
        titleArray.add(getString(R.string.rate_us_at_google_play));
        titleArray.add(getString(R.string.like_us_on_facebook));
        titleArray.add(getString(R.string.join_our_google_plus_circle));
        titleArray.add(getString(R.string.our_family_apps));
        titleArray.add(getString(R.string.visit_ignis_website));
        titleArray.add(getString(R.string.feedback));
        titleArray.add(getString(R.string.share_this_app));
        titleArray.add(getString(R.string.help_us_with_localization));
        titleArray.add(getString(R.string.busness_inquiry));

        // Each icon comes from its theme attribute when set, otherwise from the bundled default
        // drawable given as the second argument.
        List<Drawable> iconArray = new ArrayList<>();
        //noinspection ResourceType
        int rateSheetImageId = mTypedArray.getResourceId(
                R.styleable.about_style_about_image_rate,
                R.drawable.icon_sheet_rate);
        iconArray.add(CommonUtil.getDrawableResource(getActivity(), rateSheetImageId));
        //noinspection ResourceType
        int likeSheetImageId = mTypedArray.getResourceId(
                R.styleable.about_style_about_image_like,
                R.drawable.icon_sheet_like);
        iconArray.add(CommonUtil.getDrawableResource(getActivity(), likeSheetImageId));
        //noinspection ResourceType
        int gplusSheetImageId = mTypedArray.getResourceId(
                R.styleable.about_style_about_image_gplus,
                R.drawable.icon_sheet_gplus);
        iconArray.add(CommonUtil.getDrawableResource(getActivity(), gplusSheetImageId));
        //noinspection ResourceType
        int familySheetImageId = mTypedArray.getResourceId(
                R.styleable.about_style_about_image_family,
                R.drawable.icon_sheet_family);
        iconArray.add(CommonUtil.getDrawableResource(getActivity(), familySheetImageId));
        //noinspection ResourceType
        int websiteSheetImageId = mTypedArray.getResourceId(
                R.styleable.about_style_about_image_website,
                R.drawable.icon_sheet_website);
        iconArray.add(CommonUtil.getDrawableResource(getActivity(), websiteSheetImageId));
        //noinspection ResourceType
        int feedbackSheetImageId = mTypedArray.getResourceId(
                R.styleable.about_style_about_image_feedback,
                R.drawable.icon_sheet_feedback);
        iconArray.add(CommonUtil.getDrawableResource(getActivity(), feedbackSheetImageId));
        //noinspection ResourceType
        int shareSheetImageId = mTypedArray.getResourceId(
                R.styleable.about_style_about_image_share,
                R.drawable.icon_sheet_share);
        iconArray.add(CommonUtil.getDrawableResource(getActivity(), shareSheetImageId));
        //noinspection ResourceType
        int languageSheetImageId = mTypedArray.getResourceId(
                R.styleable.about_style_about_image_language,
                R.drawable.icon_sheet_language);
        iconArray.add(CommonUtil.getDrawableResource(getActivity(), languageSheetImageId));
        //noinspection ResourceType
        int businessSheetImageId = mTypedArray.getResourceId(
                R.styleable.about_style_about_image_business,
                R.drawable.icon_sheet_business);
        iconArray.add(CommonUtil.getDrawableResource(getActivity(), businessSheetImageId));

        AboutListAdapter adapter = new AboutListAdapter(getActivity(), titleArray, iconArray);
        ListView aboutListView = (ListView) rootView.findViewById(R.id.list_about);
        // Positions are offset by the header, e.g. a tap at position 4 is the fourth title, our
        // family apps, and calls openFamilyApps. The footer sits at position 10 and matches no
        // case.
        aboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so list items start at 1
                switch(position) {
                    case 1:
                        toPlayStore();
                        break;
                    case 2:
                        toFacebookPage();
                        break;
                    case 3:
                        toGooglePlusPage();
                        break;
                    case 4:
                        openFamilyApps();
                        break;
                    case 5:
                        toWebSite();
                        break;
                    case 6:
                        sendFeedbackMail();
                        break;
                    case 7:
                        shareApp();
                        break;
                    case 8:
                        helpLocalization();
                        break;
                    case 9:
                        buissnessInquiry();
                        break;
                }
            }
        });
        // Header and footer are added before setAdapter with isSelectable false, so taps on them
        // do not reach onItemClick.
        aboutListView.addHeaderView(getHeaderView(), null, false);
        aboutListView.addFooterView(getFooterView(), null, false);
        aboutListView.setAdapter(adapter);
        // Integer.MIN_VALUE is the marker for an unset attribute, so the layout background stays;
        // a theme color whose value equals 0x80000000 would also be ignored.
        int aboutListBackgroundColor = mTypedArray.getColor(
                R.styleable.about_style_about_color_background_list,
                Integer.MIN_VALUE);
        if(aboutListBackgroundColor != Integer.MIN_VALUE) {
            //noinspection ResourceType
            aboutListView.setBackgroundColor(aboutListBackgroundColor);
        }

        return rootView;
    }

    /**
     * Saves the already resolved values, so after recreation onCreateView restores them without
     * reading arguments or theme.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(Key.APP_NAME.name(), mAppName);
        outState.putInt(Key.APP_IMAGE.name(), mAppImageResourceId);
        outState.putString(Key.SHARE_TEXT.name(), mShareText);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this the array must not be read until the next onCreateView assigns a fresh one.
        mTypedArray.recycle();
    }

    /**
     * Inflated with no parent because the ListView attaches it as a header; each color is applied
     * only when the theme sets it, using the same Integer.MIN_VALUE marker.
     */
    private View getHeaderView() {
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.adapter_list_about_header, null);
        int listHeaderBackgroundColor = mTypedArray.getColor (
                R.styleable.about_style_about_color_background_header,
                Integer.MIN_VALUE);
        if(listHeaderBackgroundColor != Integer.MIN_VALUE) {
            //noinspection ResourceType
            headerView.setBackgroundColor(listHeaderBackgroundColor);
        }

        AppCompatImageView appIconImage = (AppCompatImageView) headerView.findViewById(R.id.image_app_icon);
        // Integer.MIN_VALUE means no icon was given by the caller or the theme.
        if (mAppImageResourceId != Integer.MIN_VALUE) {
            appIconImage.setImageResource(mAppImageResourceId);
        }
        AppCompatTextView appNameText = (AppCompatTextView) headerView.findViewById(R.id.text_app_name);
        appNameText.setText(mAppName);
        int appNameTextColor = mTypedArray.getColor(
                R.styleable.about_style_about_color_text_app_name,
                Integer.MIN_VALUE);
        if (appNameTextColor != Integer.MIN_VALUE) {
            //noinspection ResourceType
            appNameText.setTextColor(appNameTextColor);
        }
        if (mTypeFace != null) {
            appNameText.setTypeface(mTypeFace);
        }
        //noinspection ConstantConditions
        AppCompatTextView appVerText = (AppCompatTextView) headerView.findViewById(R.id.text_app_ver);
        // If the package lookup fails, the stack trace is printed and the version text keeps its
        // layout value, while its color and font below are still applied.
        try {
            String appVer = getString(R.string.about_app_ver, CommonUtil.getVersionName(getActivity()));
            appVerText.setText(appVer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int appVerTextColor = mTypedArray.getColor(
                R.styleable.about_style_about_color_text_app_ver,
                Integer.MIN_VALUE);
        if (appVerTextColor != Integer.MIN_VALUE) {
            //noinspection ResourceType
            appVerText.setTextColor(appVerTextColor);
        }
        if (mTypeFace != null) {
            appVerText.setTypeface(mTypeFace);
        }

        return headerView;
    }

    private View getFooterView() {
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.adapter_list_about_footer, null);
        int listFooterBackgroundColor = mTypedArray.getColor (
                R.styleable.about_style_about_color_background_footer,
                Integer.MIN_VALUE);
        if(listFooterBackgroundColor != Integer.MIN_VALUE) {
            //noinspection ResourceType
            footerView.setBackgroundColor(listFooterBackgroundColor);
        }

        //noinspection ConstantConditions
        AppCompatTextView copyrightTextView = (AppCompatTextView) footerView.findViewById(R.id.text_copyrignt);
        int copyrigntTextColor = mTypedArray.getColor(
                R.styleable.about_style_about_color_text_copyright,
                Integer.MIN_VALUE);
        if (copyrigntTextColor != Integer.MIN_VALUE) {
            //noinspection ResourceType
            copyrightTextView.setTextColor(copyrigntTextColor);
        }
        if (mTypeFace != null) {
            copyrightTextView.setTypeface(mTypeFace);
        }

        return footerView;
    }


    /**
     * Building the Play Store intent can throw NameNotFoundException; the trace is printed and no
     * activity is started.
     */
    private void toPlayStore() {
        try {
            Intent intent = AboutUtil.getToPlayStoreIntent(getActivity());
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void toFacebookPage() {
        Intent intent = AboutUtil.getToFacebookPageIntent(getActivity());
        startActivity(intent);
    }

    private void toGooglePlusPage() {
        Intent intent = AboutUtil.getToGooglePlusPageIntent(getActivity());
        startActivity(intent);
    }

    /**
     * Does nothing when the host has not set a listener.
     */
    private void openFamilyApps() {
        if(mListener != null) {
            mListener.onClickFamilyApps();
        }
    }

    private void toWebSite() {
        Intent intent = AboutUtil.getToWebSiteIntent(getActivity());
        startActivity(intent);
    }

    private void sendFeedbackMail() {
        // The resolved app name is passed along so the mail can refer to this app.
        Intent intent = AboutUtil.getFeedbackMailIntent(getActivity(), mAppName);
        startActivity(intent);
    }

    private void shareApp() {
        try {
            // Uses the resolved share text, which stays null when neither the arguments nor the
            // theme supplied one; a NameNotFoundException is printed and nothing is started.
            Intent intent = AboutUtil.getShareAppIntent(mShareText);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void helpLocalization() {
        // Receives the resolved app name, like the feedback mail.
        Intent intent = AboutUtil.getHelpLocalizationIntent(getActivity(), mAppName);
        startActivity(intent);
    }

    private void buissnessInquiry() {
        Intent intent = AboutUtil.getBuissnessInquiryIntent(getActivity());
        startActivity(intent);
    }

    public AboutFragmentCallbackListener getListener() {
        return mListener;
    }

    /**
     * The listener is not saved in onSaveInstanceState, so after the fragment is recreated the
     * host must set it again or the family apps row does nothing.
     */
    public void setListener(AboutFragmentCallbackListener listener) {
        mListener = listener;
    }
}
