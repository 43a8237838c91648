/*
 * Bottom-sheet menu with five fixed entries: settings, a Play Store rating, family apps, sharing
 * and about. onCreate builds their titles and icons in the same order that onItemClick switches
 * on. Rating and sharing are handled inside the dialog by starting intents from AboutUtil, while
 * the other three are forwarded to an AboutBottomMenuListener. Because the listener object itself
 * is not saved, setCallbackListener records in the arguments whether it was the activity or a
 * target fragment, and onAttach uses that record to bind it again after recreation.
 */
package apps.ignisamerica.batterysaver.controller.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import apps.ignisamerica.ignisamerica_about_page.R;
import apps.ignisamerica.ignisamerica_about_page.model.util.AboutUtil;

import com.zensatix.cytenor_bottom_menu.controller.dialog.BaseCallbackBottomSheetDialog;
import com.zensatix.cytenor_bottom_menu.controller.dialog.BottomMenuDialog;

public class AboutBottomMenuDialog extends BottomMenuDialog {

    public interface AboutBottomMenuListener {
        public void onClickSetting();

        public void onClickFamilyApps();

        public void onClickAbout();
    }

    public static AboutBottomMenuDialog newInstance() {
        return newInstance(null);
    }

    /**
     * A null shareText is stored as is and later replaced in onCreate by the share text from the
     * about_style theme attributes.
     */
    public static AboutBottomMenuDialog newInstance(String shareText) {
        AboutBottomMenuDialog dialog = new AboutBottomMenuDialog();

        Bundle args = new Bundle();
        args.putString(Key.SHARE_TEXT.name(), shareText);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Bound by setCallbackListener or by onAttach; it stays null when no listener was set, or when
     * its kind was OTHER and the dialog was recreated, and then the three forwarded entries only
     * dismiss the menu.
     */
    private AboutBottomMenuListener mListener;
    private String mShareText;

    private enum Key {
        LISTENER_TYPE,
        SHARE_TEXT
    }

    /**
     * Precondition: the dialog must come from newInstance, since getArguments is read without a
     * null check. On a first creation the share text comes from the arguments, falling back to the
     * theme; after recreation the saved value is used, including any fallback resolved earlier.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The indexes below are positions within the about_style styleable.
        TypedArray typedArray = getActivity().obtainStyledAttributes(R.styleable.about_style);

        if (savedInstanceState == null) {
            mShareText = getArguments().getString(Key.SHARE_TEXT.name());
            if (mShareText == null) {
                // about_style のシェア文言
                mShareText = typedArray.getString(R.styleable.about_style_about_text_share_text);
            }
        } else {
            mShareText = savedInstanceState.getString(Key.SHARE_TEXT.name());
        }

        // setting Menuのリストを指定
        String[] titleArray = {
                getString(apps.ignisamerica.batterysaver.R.string.menu_settings),
                getString(apps.ignisamerica.batterysaver.R.string.menu_rate_us_at_google_play),
                getString(apps.ignisamerica.batterysaver.R.string.menu_our_family_apps),
                getString(apps.ignisamerica.batterysaver.R.string.menu_share_app),
                getString(apps.ignisamerica.batterysaver.R.string.menu_about),
        };
        // The position of each title is the case number handled in onItemClick, so reordering this
        // array means changing the switch and the icon array to match.
        setTitleArray(titleArray);

        // setting Iconのリストを指定 (about_style の各シート画像、未指定時はアプリのアイコン)
        int[] iconArray = {
                typedArray.getResourceId(R.styleable.about_style_about_image_settings, apps.ignisamerica.batterysaver.R.drawable.icon_sheet_settings),
                typedArray.getResourceId(R.styleable.about_style_about_image_rate, apps.ignisamerica.batterysaver.R.drawable.icon_sheet_rate),
                typedArray.getResourceId(R.styleable.about_style_about_image_family, apps.ignisamerica.batterysaver.R.drawable.icon_sheet_family),
                typedArray.getResourceId(R.styleable.about_style_about_image_share, apps.ignisamerica.batterysaver.R.drawable.icon_sheet_share),
                typedArray.getResourceId(R.styleable.about_style_about_image_about, apps.ignisamerica.batterysaver.R.drawable.icon_sheet_about)
        };
        // Each icon falls back to the app's own drawable when the current theme leaves that
        // about_style attribute unset.
        setIconArray(iconArray);

        // Recycled only after both the share text and the icons have been read; the TypedArray
        // must not be used after this.
        typedArray.recycle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        // A null type leaves mListener unchanged; this happens when setCallbackListener was never
        // called or was given null. OTHER also leaves it unchanged. The casts throw
        // ClassCastException if the activity or target fragment does not implement the interface.
        BaseCallbackBottomSheetDialog.ListenerType listenerType = (BaseCallbackBottomSheetDialog.ListenerType) args.getSerializable(Key.LISTENER_TYPE.name());
        if (listenerType == BaseCallbackBottomSheetDialog.ListenerType.ACTIVITY) {
            mListener = (AboutBottomMenuListener) activity;
        } else if (listenerType == BaseCallbackBottomSheetDialog.ListenerType.FRAGMENT) {
            mListener = (AboutBottomMenuListener) getTargetFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(Key.SHARE_TEXT.name(), mShareText);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // 設定
                if (mListener != null) {
                    mListener.onClickSetting();
                }
                break;

            case 1:
                // Rate Us at Google Play
                toPlayStore();
                break;

            case 2:
                // Our Family Apps
                if (mListener != null) {
                    mListener.onClickFamilyApps();
                }
                break;

            case 3:
                // Share App
                shareApp();
                break;

            case 4:
                // About the App
                if (mListener != null) {
                    mListener.onClickAbout();
                }
                break;
        }

        // Every position closes the menu after it is handled, including those whose listener is
        // null.
        dismiss();
    }

    /**
     * If AboutUtil cannot build the intent, the error is only printed and nothing opens.
     */
    private void toPlayStore() {
        try {
            Intent intent = AboutUtil.getToPlayStoreIntent(getActivity());
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void shareApp() {
        try {
            Intent intent = AboutUtil.getShareAppIntent(mShareText);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after newInstance, because it writes into the existing arguments, and before the
     * dialog is added, because setArguments is rejected once the fragment is active. Passing a
     * fragment also makes it the target fragment, which the FragmentManager restores so that
     * onAttach can find it again.
     */
    public void setCallbackListener(AboutBottomMenuListener listener) {

        mListener = listener;

        BaseCallbackBottomSheetDialog.ListenerType listenerType = null;

        if (listener == null) {
            listenerType = null;
            setTargetFragment(null, 0);
        } else if (listener instanceof Activity) {
            listenerType = BaseCallbackBottomSheetDialog.ListenerType.ACTIVITY;
            setTargetFragment(null, 0);
        } else if (listener instanceof Fragment) {
            listenerType = BaseCallbackBottomSheetDialog.ListenerType.FRAGMENT;
            setTargetFragment((Fragment) listener, 0);
        } else {
            listenerType = BaseCallbackBottomSheetDialog.ListenerType.OTHER;
            setTargetFragment(null, 0);
        }

        Bundle args = getArguments();
        args.putSerializable(Key.LISTENER_TYPE.name(), listenerType);
        setArguments(args);
    }
}
