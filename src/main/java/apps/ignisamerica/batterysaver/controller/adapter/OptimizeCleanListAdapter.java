/*
 * Feeds a list view with up to two rows: a grid of up to seventeen icons for the packages in
 * appPackageList, and a block of five toggles for brightness, screen lock, Wi-Fi, Bluetooth and
 * auto sync. getCount and getItemViewType each rebuild the enum list and apply the same removals,
 * so each position maps to whichever rows remain. Binding a row also builds that row's animators
 * and stores them in fields. startFadeoutAppsAnimation later plays these stored animators, so both
 * rows must have been bound before it is called. Toggle taps update the checked fields and go to
 * OptimizeListener, and the more button goes to AppsClosedListener.
 */
package apps.ignisamerica.batterysaver.controller.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.model.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptimizeCleanListAdapter extends BaseAdapter {
    /* ビュー型 */
    private enum ViewType {
        /**
         * Declaration order matters: the ordinal is used as the view type id, and the list keeps
         * this order, so the icon row always comes before the toggle row.
         */
        APP_CLOSED,
        OPTIMIZE;

        /**
         * 一覧のレイアウト型を取得する
         *
         * @return 一覧のレイアウト型のリスト
         */
        public static List<ViewType> getDefaultList() {
            // The values are copied into an ArrayList because Arrays.asList returns a fixed-size
            // list, and callers remove entries from the result.
            List<ViewType> viewTypeList = new ArrayList<ViewType>();
            viewTypeList.addAll(Arrays.asList(ViewType.values()));
            return viewTypeList;
        }
    }

    /**
     * アプリ閉じる枠リスナ
     */
    public interface AppsClosedListener {

        /**
         * “その他”ボタンをタップした
         */
        public void onClickMore();
    }

    /**
     * 最適化枠リスナ
     */
    public interface OptimizeListener {

        /**
         * 明るさをタップした
         *
         * @param isChecked チェックON/OFF
         */
        public void onClickBrightness(boolean isChecked);

        /**
         * スクリーンロックをタップした
         *
         * @param isChecked チェックON/OFF
         */
        public void onClickScreenLock(boolean isChecked);

        /**
         * Wi-Fiをタップした
         *
         * @param isChecked チェックON/OFF
         */
        public void onClickWifi(boolean isChecked);

        /**
         * Bluetoothをタップした
         *
         * @param isChecked チェックON/OFF
         */
        public void onClickBluetooth(boolean isChecked);

        /**
         * 自動同期をタップした
         *
         * @param isChecked チェックON/OFF
         */
        public void onClickAutoSync(boolean isChecked);
    }

    /**
     * Used to inflate rows, load icons through the package manager, format strings and query Utils
     * for the time estimates.
     */
    private final Context context;

    /* アプリ閉じる枠 */
    private AppsClosedListener appsClosedListener;
    /**
     * The size of this list sets the item count, the icon slots filled, the table rows shown and
     * the more button. It starts empty, so the icon row is absent until a non-empty list is set.
     */
    private ArrayList<PackageInfoEntity> appPackageList = new ArrayList<PackageInfoEntity>();
    /**
     * Holds one shrink animator per filled icon slot of the most recently bound icon row. It is
     * rebuilt on each bind and consumed by startFadeoutAppsAnimation.
     */
    private List<AnimatorSet> reductionAnimList = new ArrayList<AnimatorSet>();

    /* 最適化枠 */
    private OptimizeListener optimizeListener;
    /**
     * These mirror the checkboxes so that the state survives view recycling. They also decide
     * which toggle rows fade out in startFadeoutAppsAnimation.
     */
    private boolean isBrightnessChecked;
    private boolean isScreenLockChecked;
    private boolean isWifiChecked;
    private boolean isBluetoothChecked;
    private boolean isAutoSyncChecked;
    /**
     * Null until getOptimizeView first runs, and replaced on every bind of the toggle row.
     */
    private AnimatorSet brightnessAnim;
    private AnimatorSet screenLockAnim;
    private AnimatorSet wifiAnim;
    private AnimatorSet bluetoothAnim;
    private AnimatorSet autoSyncAnim;
    /**
     * These hold View visibility constants and are applied directly to each toggle row's layout.
     * Any value other than VISIBLE hides that row. The toggle block itself leaves the list only
     * when all five are non-VISIBLE.
     */
    private int brightnessViewVisibility = View.VISIBLE;
    private int screenLockViewVisibility = View.VISIBLE;
    private int wifiViewVisibility = View.VISIBLE;
    private int bluetoothViewVisibility = View.VISIBLE;
    private int autoSyncViewVisibility = View.VISIBLE;

    public OptimizeCleanListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // Always 2, the number of enum constants, even when one or both rows are currently left
        // out of getCount.
        return ViewType.getDefaultList().size();
    }

    @Override
    public int getItemViewType(int position) {
        List<ViewType> viewTypeList = ViewType.getDefaultList();
        // An empty package list drops the icon row, so the toggle row shifts up to position 0.
        if (appPackageList.size() <= 0) {
            viewTypeList.remove(ViewType.APP_CLOSED);
        }
        // The toggle row stays while at least one of the five toggles is VISIBLE, and it is
        // removed only when none is.
        if (brightnessViewVisibility == View.VISIBLE
                || screenLockViewVisibility == View.VISIBLE
                || wifiViewVisibility == View.VISIBLE
                || bluetoothViewVisibility == View.VISIBLE
                || autoSyncViewVisibility == View.VISIBLE) {
            // 何もしない
        } else {
            viewTypeList.remove(ViewType.OPTIMIZE);
        }
        // Worked case: with no packages and brightness visible, the list is [OPTIMIZE], so
        // position 0 yields ordinal 1. With packages present, position 0 yields 0 and position 1
        // yields 1.
        return viewTypeList.get(position).ordinal();
    }

    @Override
    public int getCount() {
        List<ViewType> viewTypeList = ViewType.getDefaultList();
        if (appPackageList.size() <= 0) {
            viewTypeList.remove(ViewType.APP_CLOSED);
        }
        if (brightnessViewVisibility == View.VISIBLE
                || screenLockViewVisibility == View.VISIBLE
                || wifiViewVisibility == View.VISIBLE
                || bluetoothViewVisibility == View.VISIBLE
                || autoSyncViewVisibility == View.VISIBLE) {
            // 何もしない
        } else {
            viewTypeList.remove(ViewType.OPTIMIZE);
        }
        // Ranges from 0 to 2, using the same removal rules as getItemViewType so that positions
        // and types agree.
        return viewTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable as a list item; taps are handled only by the click listeners set on
        // views inside the rows.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on the ordinal that getItemViewType computed for this position.
        int itemViewType = getItemViewType(position);
        if (itemViewType == ViewType.APP_CLOSED.ordinal()) {
            return getAppsClosedView(position, convertView, parent);
        } else if (itemViewType == ViewType.OPTIMIZE.ordinal()) {
            return getOptimizeView(position, convertView, parent);
        }
        return null;
    }

    /**
     * アプリ閉じる枠を取得する
     *
     * @param position    ポジション
     * @param convertView コンバート
     * @param parent      親グループ
     * @return View
     */
    private View getAppsClosedView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only for the same view type, so convertView is either null or
        // an inflated icon row. Every slot and row below is reset on each bind so that no state is
        // left over from earlier data.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_content_list_optimize_clean_app, null);
        }

        // アプリ数
        TextView appCountTextView = (TextView) convertView.findViewById(R.id.text_app_count);
        // Shows the full package count, which can exceed the seventeen icon slots.
        appCountTextView.setText(String.valueOf(appPackageList.size()));

        // アプリアイコン
        reductionAnimList.clear();
        // The slots are ordered 1 to 17, and index i shows package i. Changing the slot count also
        // changes when the more button appears.
        List<ImageView> appImageViewArray = new ArrayList<ImageView>();
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_1));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_2));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_3));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_4));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_5));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_6));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_7));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_8));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_9));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_10));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_11));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_12));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_13));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_14));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_15));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_16));
        appImageViewArray.add((ImageView) convertView.findViewById(R.id.image_app_17));
        for (int i = 0; i < appImageViewArray.size(); i++) {
            ImageView appImageView = appImageViewArray.get(i);
            // Slots past the end of the list are made INVISIBLE and their image is cleared, so a
            // recycled view shows no stale icon.
            if (i < appPackageList.size()) {
                appImageView.setVisibility(View.VISIBLE);
                PackageInfoEntity appInfo = appPackageList.get(i);
                Drawable appIconDrawable = appInfo.getApplicationInfo().loadIcon(context.getPackageManager());
                appImageView.setImageDrawable(appIconDrawable);
                // Each icon gets a shrink animator delayed by 100 per slot index, so the icons
                // collapse in sequence: slot 0 starts at 0 and slot 16 starts at 1600.
                AnimatorSet animatorSet = getReductionAnim(appImageView, i * 100);
                reductionAnimList.add(animatorSet);
            } else {
                appImageView.setVisibility(View.INVISIBLE);
                appImageView.setImageBitmap(null);
            }
        }

        // 表示枠数を変更する
        TableRow tableRow1 = (TableRow) convertView.findViewById(R.id.row_1);
        // Row 1 is shown for any non-empty list, row 2 for more than 6 packages and row 3 for more
        // than 12. For example, 8 packages show rows 1 and 2 and hide row 3.
        if (appPackageList.size() > 0) {
            tableRow1.setVisibility(View.VISIBLE);
        } else {
            tableRow1.setVisibility(View.GONE);
        }
        TableRow tableRow2 = (TableRow) convertView.findViewById(R.id.row_2);
        if (6 < appPackageList.size()) {
            tableRow2.setVisibility(View.VISIBLE);
        } else {
            tableRow2.setVisibility(View.GONE);
        }
        TableRow tableRow3 = (TableRow) convertView.findViewById(R.id.row_3);
        if (12 < appPackageList.size()) {
            tableRow3.setVisibility(View.VISIBLE);
        } else {
            tableRow3.setVisibility(View.GONE);
        }

        // その他
        ImageButton moreButton = (ImageButton) convertView.findViewById(R.id.button_more);
        // The listener is looked up at click time, so a listener set after binding is still used.
        // Nothing happens when none is set.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAppsClosedListener() != null) {
                    getAppsClosedListener().onClickMore();
                }
            }
        });
        // The more button appears only when some packages have no slot. For example, 20 packages
        // against 17 slots shows it, while 17 packages hides it.
        if (appImageViewArray.size() < appPackageList.size()) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * 最適化枠を取得する
     *
     * @param position    ポジション
     * @param convertView コンバート
     * @param parent      親グループ
     * @return View
     */
    private View getOptimizeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, so no parent layout params are applied to its
            // root.
            convertView = layoutInflater.inflate(R.layout.row_content_list_optimize_clean_func, null);
        }

        // 明るさ
        final AppCompatCheckBox brightnessCheck = (AppCompatCheckBox) convertView.findViewById(R.id.switch_brightness);
        // Tapping anywhere on the row's layout flips the checkbox. The flag is then read back from
        // the checkbox, so the field and the widget stay in step before the listener is told.
        final View brightnessLayout = convertView.findViewById(R.id.layout_brightness);
        brightnessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // チェックON/OFF
                brightnessCheck.toggle();
                isBrightnessChecked = brightnessCheck.isChecked();
                if (getOptimizeListener() != null) {
                    getOptimizeListener().onClickBrightness(isBrightnessChecked);
                }
            }
        });
        // 状態
        brightnessCheck.setChecked(isBrightnessChecked);
        // Hidden toggle rows are still bound and still get an animator; startFadeoutAppsAnimation
        // skips them by checking the visibility fields.
        brightnessLayout.setVisibility(brightnessViewVisibility);
        // 見込み
        TextView brightnessRemainTextView = (TextView) convertView.findViewById(R.id.text_remain_brightness);
        // The estimate is split into the quotient and remainder by 60 for the remain_time format.
        // For example, a value of 135 is passed as 2 and 15.
        int brightnessPlusTime = Utils.getBrightnessPlusTime(context, ModeEntity.Brightness.AUTO);
        brightnessRemainTextView.setText(context.getString(R.string.remain_time, brightnessPlusTime / 60, brightnessPlusTime % 60));
        // The estimate line shows only while the toggle is checked. It is refreshed on the next
        // bind, not from the click handler.
        if (isBrightnessChecked) {
            brightnessRemainTextView.setVisibility(View.VISIBLE);
        } else {
            brightnessRemainTextView.setVisibility(View.GONE);
        }
        // The toggle rows' fades are staggered by their base delays: 0, 100, 200 and 300, with
        // auto sync also at 300.
        brightnessAnim = getFadeOutAnim(brightnessLayout, 0);

        // スクリーンロック
        final AppCompatCheckBox screenLockCheck = (AppCompatCheckBox) convertView.findViewById(R.id.switch_screenlock);
        final View screenLockLayout = convertView.findViewById(R.id.layout_screenlock);
        screenLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // チェックON/OFF
                screenLockCheck.toggle();
                isScreenLockChecked = screenLockCheck.isChecked();
                if (getOptimizeListener() != null) {
                    getOptimizeListener().onClickScreenLock(isScreenLockChecked);
                }
            }
        });
        // 状態
        screenLockCheck.setChecked(isScreenLockChecked);
        screenLockLayout.setVisibility(screenLockViewVisibility);
        // 見込み
        TextView screenLockRemainTextView = (TextView) convertView.findViewById(R.id.text_remain_screenlock);
        int screenLockPlusTime = Utils.getScreenLockPlusTime(context, ModeEntity.ScreenLock.MIN_01);
        screenLockRemainTextView.setText(context.getString(R.string.remain_time, screenLockPlusTime / 60, screenLockPlusTime % 60));
        if (isScreenLockChecked) {
            screenLockRemainTextView.setVisibility(View.VISIBLE);
        } else {
            screenLockRemainTextView.setVisibility(View.GONE);
        }
        // The base delay is 100. startFadeoutAppsAnimation adds the icon offset to it.
        screenLockAnim = getFadeOutAnim(screenLockLayout, 100);

        // Wi-Fi
        final AppCompatCheckBox wifiCheck = (AppCompatCheckBox) convertView.findViewById(R.id.switch_wifi);
        final View wifiLayout = convertView.findViewById(R.id.layout_wifi);
        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // チェックON/OFF
                wifiCheck.toggle();
                isWifiChecked = wifiCheck.isChecked();
                if (getOptimizeListener() != null) {
                    getOptimizeListener().onClickWifi(isWifiChecked);
                }
            }
        });
        // 状態
        wifiCheck.setChecked(isWifiChecked);
        wifiLayout.setVisibility(wifiViewVisibility);
        // 見込み
        TextView wifiRemainTextView = (TextView) convertView.findViewById(R.id.text_remain_wifi);
        int wifiPlusTime = Utils.getWifiPlusTime(context, false);
        wifiRemainTextView.setText(context.getString(R.string.remain_time, wifiPlusTime / 60, wifiPlusTime % 60));
        if (isWifiChecked) {
            wifiRemainTextView.setVisibility(View.VISIBLE);
        } else {
            wifiRemainTextView.setVisibility(View.GONE);
        }
        // The base delay is 200.
        wifiAnim = getFadeOutAnim(wifiLayout, 200);

        // Bluetooth
        final AppCompatCheckBox bluetoothCheck = (AppCompatCheckBox) convertView.findViewById(R.id.switch_bluetooth);
        final View bluetoothLayout = convertView.findViewById(R.id.layout_bluetooth);
        bluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // チェックON/OFF
                bluetoothCheck.toggle();
                isBluetoothChecked = bluetoothCheck.isChecked();
                if (getOptimizeListener() != null) {
                    getOptimizeListener().onClickBluetooth(isBluetoothChecked);
                }
            }
        });
        // 状態
        bluetoothCheck.setChecked(isBluetoothChecked);
        bluetoothLayout.setVisibility(bluetoothViewVisibility);
        // 見込み
        TextView bluetoothRemainTextView = (TextView) convertView.findViewById(R.id.text_remain_bluetooth);
        int bluetoothPlusTime = Utils.getBlutoothPlusTime(context, false);
        bluetoothRemainTextView.setText(context.getString(R.string.remain_time, bluetoothPlusTime / 60, bluetoothPlusTime % 60));
        if (isBluetoothChecked) {
            bluetoothRemainTextView.setVisibility(View.VISIBLE);
        } else {
            bluetoothRemainTextView.setVisibility(View.GONE);
        }
        // The base delay is 300.
        bluetoothAnim = getFadeOutAnim(bluetoothLayout, 300);

        // 自動同期
        final AppCompatCheckBox autoSyncCheck = (AppCompatCheckBox) convertView.findViewById(R.id.switch_auto_sync);
        final View autoSyncLayout = convertView.findViewById(R.id.layout_auto_sync);
        autoSyncLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // チェックON/OFF
                autoSyncCheck.toggle();
                isAutoSyncChecked = autoSyncCheck.isChecked();
                if (getOptimizeListener() != null) {
                    getOptimizeListener().onClickAutoSync(isAutoSyncChecked);
                }
            }
        });
        // 状態
        autoSyncCheck.setChecked(isAutoSyncChecked);
        autoSyncLayout.setVisibility(autoSyncViewVisibility);
        // 見込み
        TextView autoSyncRemainTextView = (TextView) convertView.findViewById(R.id.text_remain_auto_sync);
        int autoSyncPlusTime = Utils.getAutoSyncPlusTime(context, false);
        autoSyncRemainTextView.setText(context.getString(R.string.remain_time, autoSyncPlusTime / 60, autoSyncPlusTime % 60));
        if (isAutoSyncChecked) {
            autoSyncRemainTextView.setVisibility(View.VISIBLE);
        } else {
            autoSyncRemainTextView.setVisibility(View.GONE);
        }
        // The base delay is 300, the same as Bluetooth. Both fades therefore start together when
        // both are checked.
        autoSyncAnim = getFadeOutAnim(autoSyncLayout, 300);

        return convertView;
    }

    /**
     * フェードアウトアニメを取得する
     *
     * @param view  ビュー
     * @param delay 遅延
     * @return アニメ
     */
    private AnimatorSet getFadeOutAnim(View view, int delay) {
        // アニメ設定(α)
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);

        // アニメセット
        AnimatorSet animatorSet = new AnimatorSet();
        // Each fade runs for 500 from its start delay, with alpha going from 1 to 0. The view
        // stays in the layout with alpha 0.
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(delay);
        animatorSet.playTogether(alphaAnim);
        return animatorSet;
    }

    /**
     * 縮小アニメを取得する
     *
     * @param view  ビュー
     * @param delay 遅延
     * @return アニメ
     */
    private AnimatorSet getReductionAnim(View view, int delay) {
        // アニメ設定(相対X)
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f);
        // アニメ設定(相対Y)
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);

        // アニメセット
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(delay);
        // X and Y scale together from 1 to 0 over 500 after the delay, so each icon shrinks toward
        // its pivot.
        animatorSet.playTogether(scaleXAnim, scaleYAnim);
        return animatorSet;
    }

    /**
     * 項目を非表示にするアニメを開始する
     *
     * @param listener アニメリスナ
     */
    public void startFadeoutAppsAnimation(Animator.AnimatorListener listener) {
        // Records whether any started animator carries the listener. If none does, the listener is
        // called directly at the end so the caller is never left waiting.
        boolean listenerSetFag = false;

        AnimatorSet animatorSet = null;
        // All icon animators start at once, each with its own per-slot delay. Only the last one,
        // which ends latest, gets the listener. animatorSet is left pointing at it so that later
        // blocks can detach the listener again.
        for (int i = 0; i < reductionAnimList.size(); i++) {
            animatorSet = reductionAnimList.get(i);
            if (i == reductionAnimList.size() - 1) {
                animatorSet.addListener(listener);
                listenerSetFag = true;
            }
            animatorSet.start();
        }

        // Pushes the toggle fades past the icon sequence. With 3 icons the last icon starts at 200
        // and ends at 700, while brightness starts at 0 + 300 and ends at 800.
        long additionalDelay = reductionAnimList.size() * 100;

        // A toggle row fades only when it is both visible and checked. Unchecked or hidden rows
        // are left unchanged.
        if ((brightnessViewVisibility == View.VISIBLE) && isBrightnessChecked) {
            // The added delay accumulates onto the delay already stored in the animator, which was
            // set when the row was last bound.
            brightnessAnim.setStartDelay(brightnessAnim.getStartDelay() + additionalDelay);
            brightnessAnim.addListener(listener);
            brightnessAnim.start();
            if (animatorSet != null) {
                // The brightness fade now ends after the last icon, so the listener moves off the
                // icon animator and fires only once.
                animatorSet.removeAllListeners();
            }
            listenerSetFag = true;
        }
        if ((screenLockViewVisibility == View.VISIBLE) && isScreenLockChecked) {
            screenLockAnim.setStartDelay(screenLockAnim.getStartDelay() + additionalDelay);
            screenLockAnim.addListener(listener);
            screenLockAnim.start();
            if (animatorSet != null) animatorSet.removeAllListeners();
            // Each later row's fade has an equal or larger delay, so it becomes the one that holds
            // the listener. Listeners on the last icon and earlier rows are removed to avoid
            // repeated end callbacks.
            brightnessAnim.removeAllListeners();
            listenerSetFag = true;
        }
        // Same pattern as above: this fade ends no earlier than the rows before it, so it takes
        // the listener, and the icon animator and the earlier rows' fades drop theirs.
        if ((wifiViewVisibility == View.VISIBLE) && isWifiChecked) {
            wifiAnim.setStartDelay(wifiAnim.getStartDelay() + additionalDelay);
            wifiAnim.addListener(listener);
            wifiAnim.start();
            if (animatorSet != null) animatorSet.removeAllListeners();
            brightnessAnim.removeAllListeners();
            screenLockAnim.removeAllListeners();
            listenerSetFag = true;
        }
        // Bluetooth's fade takes the listener and removes it from the icon animator and the three
        // earlier rows.
        if ((bluetoothViewVisibility == View.VISIBLE) && isBluetoothChecked) {
            bluetoothAnim.setStartDelay(bluetoothAnim.getStartDelay() + additionalDelay);
            bluetoothAnim.addListener(listener);
            bluetoothAnim.start();
            if (animatorSet != null) animatorSet.removeAllListeners();
            brightnessAnim.removeAllListeners();
            screenLockAnim.removeAllListeners();
            wifiAnim.removeAllListeners();
            listenerSetFag = true;
        }
        // Auto sync's fade has the same delay as Bluetooth's. It still takes the listener, so that
        // only one end callback is delivered.
        if ((autoSyncViewVisibility == View.VISIBLE) && isAutoSyncChecked) {
            autoSyncAnim.setStartDelay(autoSyncAnim.getStartDelay() + additionalDelay);
            autoSyncAnim.addListener(listener);
            autoSyncAnim.start();
            if (animatorSet != null) animatorSet.removeAllListeners();
            brightnessAnim.removeAllListeners();
            screenLockAnim.removeAllListeners();
            wifiAnim.removeAllListeners();
            bluetoothAnim.removeAllListeners();
            listenerSetFag = true;
        }
        // This branch is reached when no icons were bound and no visible toggle is checked. The
        // end callback is then delivered at once with a null animator.
        if (!listenerSetFag) {
            // アニメ枠が一つもない場合
            if (listener != null) listener.onAnimationEnd(null);
        }
    }

    /**
     * アプリ閉じる枠リスナを取得する
     *
     * @return リスナ
     */
    public AppsClosedListener getAppsClosedListener() {
        return appsClosedListener;
    }

    /**
     * アプリ閉じる枠リスナを指定する
     *
     * @param appsClosedListener リスナ
     */
    public void setAppsClosedListener(AppsClosedListener appsClosedListener) {
        this.appsClosedListener = appsClosedListener;
    }

    /**
     * 最適化枠リスナを取得する
     *
     * @return リスナ
     */
    public OptimizeListener getOptimizeListener() {
        return optimizeListener;
    }

    /**
     * 最適化枠リスナを指定する
     *
     * @param optimizeListener リスナ
     */
    public void setOptimizeListener(OptimizeListener optimizeListener) {
        this.optimizeListener = optimizeListener;
    }

    /**
     * 停止アプリリストを取得する
     *
     * @return 停止アプリリスト
     */
    public ArrayList<PackageInfoEntity> getAppPackageList() {
        // Returns the live list, so changes made through it alter getCount and the icons on the
        // next bind.
        return appPackageList;
    }

    /**
     * 停止アプリリストを指定する
     *
     * @param appPackageList 停止アプリリスト
     */
    public void setAppPackageList(ArrayList<PackageInfoEntity> appPackageList) {
        // Stores the caller's list as given. No setter in this class calls notifyDataSetChanged,
        // so the caller must refresh the view itself.
        this.appPackageList = appPackageList;
    }

    /**
     * ブライトネス変更予約 自動明るさのON/OFFの状態を変更する
     *
     * @param isBrightnessChecked
     */
    public void setIsBrightnessChecked(boolean isBrightnessChecked) {
        // Changes only the stored flag. A visible checkbox reflects it after the next bind, and a
        // later fade-out reads it.
        this.isBrightnessChecked = isBrightnessChecked;
    }

    /**
     * ブライトネス変更予約 自動明るさのON/OFFの状態を取得する
     *
     * @return isBrightnessChecked
     */
    public boolean isBrightnessChecked() {
        return this.isBrightnessChecked;
    }

    /**
     * スクリーンロックの状態を変更する
     *
     * @param isSceenLockChecked
     */
    public void setIsSceenLockChecked(boolean isSceenLockChecked) {
        // Sets the screen lock flag that the checkbox and fade-out use.
        this.isScreenLockChecked = isSceenLockChecked;
    }

    /**
     * スクリーンロックの状態を取得する
     *
     * @return isScreenLockChecked
     */
    public boolean isScreenLockChecked() {
        return this.isScreenLockChecked;
    }

    /**
     * Wi-fiの状態を変更する
     *
     * @param isWifiChecked
     */
    public void setIsWifiChecked(boolean isWifiChecked) {
        this.isWifiChecked = isWifiChecked;
    }

    /**
     * Wi-fi状態を取得する
     *
     * @return isWifiChecked
     */
    public boolean isWifiChecked() {
        return this.isWifiChecked;
    }

    /**
     * Bluetooth状態を変更する
     *
     * @param isBluetoothChecked
     */
    public void setIsBluetoothChecked(boolean isBluetoothChecked) {
        this.isBluetoothChecked = isBluetoothChecked;
    }

    /**
     * Bluetooth状態を取得する
     *
     * @return isBluetoothChecked
     */
    public boolean isBluetoothChecked() {
        return this.isBluetoothChecked;
    }

    /**
     * 自動同期状態を変更する
     *
     * @param isAutoSyncChecked
     */
    public void setIsAutoSyncChecked(boolean isAutoSyncChecked) {
        this.isAutoSyncChecked = isAutoSyncChecked;
    }

    /**
     * 自動同期状態を取得する
     *
     * @return isAutoSyncChecked
     */
    public boolean isAutoSyncChecked() {
        return this.isAutoSyncChecked;
    }

    /**
     * 自動明るさ表示・非表示処理
     * @param brightnessViewVisibility
     */
    public void setBrightnessViewVisibility(int brightnessViewVisibility) {
        // Expects a View visibility constant, which is applied to the row's layout as given.
        // Setting all five to non-VISIBLE removes the toggle row from getCount.
        this.brightnessViewVisibility = brightnessViewVisibility;
    }

    /**
     * 自動明るさ表示・非表示状態取得処理
     * @return brightnessViewVisibility
     */
    public int getBrightnessViewVisibility() {
        return this.brightnessViewVisibility;
    }

    /**
     * スクリーンロック表示・非表示処理
     * @param screenLockViewVisibility
     */
    public void setScreenLockViewVisibility(int screenLockViewVisibility) {
        this.screenLockViewVisibility = screenLockViewVisibility;
    }

    /**
     * スクリーンロック表示・非表示状態取得処理
     * @return screenLockViewVisibility
     */
    public int getScreenLockViewVisibility() {
        return this.screenLockViewVisibility;
    }

    /**
     * Wi-fi表示・非表示処理
     * @param wifiViewVisibility
     */
    public void setWifiViewVisibility(int wifiViewVisibility) {
        this.wifiViewVisibility = wifiViewVisibility;
    }

    /**
     * Wi-fi表示・非表示状態取得処理
     * @return wifiViewVisibility
     */
    public int getWifiViewVisibility() {
        return this.wifiViewVisibility;
    }

    /**
     * Bluetooth表示・非表示処理
     * @param bluetoothViewVisibility
     */
    public void setBluetoothViewVisibility(int bluetoothViewVisibility) {
        this.bluetoothViewVisibility = bluetoothViewVisibility;
    }

    /**
     * Bluetooth表示・非表示状態取得処理
     * @return bluetoothViewVisibility
     */
    public int getBluetoothViewVisibility() {
        return this.bluetoothViewVisibility;
    }

    /**
     * 自動同期表示・非表示処理
     * @param autoSyncViewVisibility
     */
    public void setAutoSyncViewVisibility(int autoSyncViewVisibility) {
        this.autoSyncViewVisibility = autoSyncViewVisibility;
    }

    /**
     * 自動同期表示・非表示状態取得処理
     * @return autoSyncViewVisibility
     */
    public int getAutoSyncViewVisibility() {
        return this.autoSyncViewVisibility;
    }
}
