/*
 * Adapts a fixed set of nine promotional cards into a ListView, letting the caller hide any card
 * through boolean flags. Both getCount and getItemViewType rebuild the visible sequence on every
 * call: the enum's default order, minus each hidden card, so a list position maps to the card at
 * that index. getView asks getItemViewType for that card's ordinal and hands off to one builder
 * per card. Each builder inflates its layout when no recycled row is given, attaches a click
 * handler that forwards to the registered OptimizeFinishListener, and fills in icon and text.
 */
package apps.ignisamerica.batterysaver.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import apps.ignisamerica.batterysaver.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OptimizeFinishListAdapter extends BaseAdapter {
    /**
     * Used both to obtain the LayoutInflater and to resolve and format string resources in the
     * review card.
     */
    private final Context context;

    /**
     * May stay null; every click handler checks it before forwarding, so clicks are simply dropped
     * when no listener is set.
     */
    private OptimizeFinishListener optimizeFinishListener;
    /**
     * Interpreted as minutes; only the review card reads it, converting it to whole hours.
     * Defaults to 0 until set.
     */
    private int optimizeTotalSavedTime;

    /**
     * All flags start true, so every card is visible until a setShow* method turns one off.
     */
    private boolean isShowPowerOptimize = true;
    private boolean isShowReview = true;
    private boolean isShowEnableBatteryMode = true;
    private boolean isShowBoostChargingSpeed = true;
    private boolean isShowSmartBatterySchedule = true;
    private boolean isShowAppMonitor = true;
    private boolean isShowTurnOffGps = true;
    private boolean isShowCleaner = true;
    private boolean isShowIgnisGroup = true;

    public OptimizeFinishListAdapter(Context context){
        this.context = context;
    }

    /**
     * Stays at nine no matter which cards are hidden, because view type ids are enum ordinals 0 to
     * 8 and all of them must fall below this count.
     */
    @Override
    public int getViewTypeCount() {
        return ViewType.getDefaultList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A fresh mutable list is built per call, so removing hidden cards here never affects
        // later calls or getCount.
        List<ViewType> viewTypeList = ViewType.getDefaultList();
        if (!isShowPowerOptimize) viewTypeList.remove(ViewType.POWER_OPTIMIZE);
        if (!isShowReview) viewTypeList.remove(ViewType.REVIEW);
        if (!isShowEnableBatteryMode) viewTypeList.remove(ViewType.ENABLE_BATTERY_MODE);
        if (!isShowBoostChargingSpeed) viewTypeList.remove(ViewType.BOOST_CHARGING_SPEED);
        if (!isShowSmartBatterySchedule) viewTypeList.remove(ViewType.SMART_BATTERY_SCHEDULE);
        if (!isShowAppMonitor) viewTypeList.remove(ViewType.APP_MONITOR);
        if (!isShowTurnOffGps) viewTypeList.remove(ViewType.TURN_OFF_GPS);
        if (!isShowCleaner) viewTypeList.remove(ViewType.CLEANER);
        if (!isShowIgnisGroup) viewTypeList.remove(ViewType.IGNIS_GROUP);
        // Example: with only REVIEW hidden, position 1 resolves to ENABLE_BATTERY_MODE and returns
        // its ordinal 2. A position at or past the visible size throws IndexOutOfBoundsException
        // from the list lookup.
        return viewTypeList.get(position).ordinal();
    }

    @Override
    public int getCount() {
        // The filtering must stay identical to getItemViewType's; if the two disagree, positions
        // map to the wrong card or run past the list's end.
        List<ViewType> viewTypeList = ViewType.getDefaultList();
        if (!isShowPowerOptimize) viewTypeList.remove(ViewType.POWER_OPTIMIZE);
        if (!isShowReview) viewTypeList.remove(ViewType.REVIEW);
        if (!isShowEnableBatteryMode) viewTypeList.remove(ViewType.ENABLE_BATTERY_MODE);
        if (!isShowBoostChargingSpeed) viewTypeList.remove(ViewType.BOOST_CHARGING_SPEED);
        if (!isShowSmartBatterySchedule) viewTypeList.remove(ViewType.SMART_BATTERY_SCHEDULE);
        if (!isShowAppMonitor) viewTypeList.remove(ViewType.APP_MONITOR);
        if (!isShowTurnOffGps) viewTypeList.remove(ViewType.TURN_OFF_GPS);
        if (!isShowCleaner) viewTypeList.remove(ViewType.CLEANER);
        if (!isShowIgnisGroup) viewTypeList.remove(ViewType.IGNIS_GROUP);
        return viewTypeList.size();
    }

    /**
     * No backing data exists; the position itself, boxed as an Integer, stands in as the item.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type ids are enum ordinals, so comparing against each constant's ordinal selects the
        // builder for that card.
        int viewType = getItemViewType(position);
        if (viewType == ViewType.POWER_OPTIMIZE.ordinal()) {
            return getPowerOptimizeView(position, convertView, parent);
        }else if (viewType == ViewType.REVIEW.ordinal()) {
            return getReviewView(position, convertView, parent);
        } else if (viewType == ViewType.ENABLE_BATTERY_MODE.ordinal()) {
            return getEnableBatteryModeView(position, convertView, parent);
        } else if (viewType == ViewType.BOOST_CHARGING_SPEED.ordinal()) {
            return getBoostChargingSpeedView(position, convertView, parent);
        } else if (viewType == ViewType.SMART_BATTERY_SCHEDULE.ordinal()) {
            return getSmartBatteryScheduleView(position, convertView, parent);
        } else if (viewType == ViewType.APP_MONITOR.ordinal()) {
            return getAppMonitorView(position, convertView, parent);
        } else if (viewType == ViewType.TURN_OFF_GPS.ordinal()) {
            return getTurnOffGpsView(position, convertView, parent);
        } else if (viewType == ViewType.CLEANER.ordinal()) {
            return getCleanerView(position, convertView, parent);
        } else if (viewType == ViewType.IGNIS_GROUP.ordinal()) {
            return getIgnisGroupView(position, convertView, parent);
        }

        return null;
    }

    private View getPowerOptimizeView(int position, View convertView, ViewGroup parent) {
        // Builders reuse convertView only when it is non-null. Since each card kind reports its
        // own view type, a recycled row was last bound for the same kind. The first seven kinds
        // share this layout; CLEANER and IGNIS_GROUP inflate their own.
        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_content_list_optimize_finish, null);
        }

        View cardLayout = convertView.findViewById(R.id.layout_card);
        // The listener is replaced on every bind, so a recycled row never keeps a handler from an
        // earlier binding.
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up when the click happens, not when the row is bound, so
                // setting it after the list is shown still takes effect.
                if (getOptimizeFinishListener() != null) {
                    getOptimizeFinishListener().onClickPowerOptimize();
                }
            }
        });

        CircleImageView iconImageView = (CircleImageView) convertView.findViewById(R.id.image_icon);
        // Sets the CircleImageView fill color drawn behind the transparent parts of the icon; each
        // card kind passes its own color literal.
        iconImageView.setFillColor(Color.parseColor("#43b349"));
        iconImageView.setImageResource(R.drawable.icon_complete_poweroptimize);

        // Title, message and action come straight from string resources; only the review card
        // formats its text.
        AppCompatTextView titleTextView = (AppCompatTextView) convertView.findViewById(R.id.text_title);
        titleTextView.setText(R.string.power_optimize_title);

        AppCompatTextView messageTextView = (AppCompatTextView) convertView.findViewById(R.id.text_message);
        messageTextView.setText(R.string.power_optimize_message);

        AppCompatTextView actionTextView = (AppCompatTextView) convertView.findViewById(R.id.text_action);
        actionTextView.setText(R.string.power_optimize_action);
        return convertView;
    }

    private View getReviewView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_content_list_optimize_finish, null);
        }

        View cardLayout = convertView.findViewById(R.id.layout_card);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOptimizeFinishListener() != null) {
                    getOptimizeFinishListener().onClickReview();
                }
            }
        });

        CircleImageView iconImageView = (CircleImageView) convertView.findViewById(R.id.image_icon);
        iconImageView.setFillColor(Color.parseColor("#ea6d74"));
        iconImageView.setImageResource(R.drawable.icon_complete_review);

        AppCompatTextView titleTextView = (AppCompatTextView) convertView.findViewById(R.id.text_title);
        // The title resource is a format string whose single argument is the app's own name.
        titleTextView.setText(context.getString(R.string.row_review_title, context.getString(R.string.app_name)));

        AppCompatTextView messageTextView = (AppCompatTextView) convertView.findViewById(R.id.text_message);
        // Saved minutes become truncated whole hours before formatting, e.g. 150 minutes gives 2
        // and 59 gives 0. Html.fromHtml then renders any markup the message string contains.
        messageTextView.setText(Html.fromHtml(context.getString(R.string.row_review_message, TimeUnit.MINUTES.toHours(optimizeTotalSavedTime))));

        // Only the review card fills this image; rows of other kinds never touch it.
        AppCompatImageView imageUnder = (AppCompatImageView) convertView.findViewById(R.id.image_under);
        imageUnder.setImageResource(R.drawable.review_stars_img);

        AppCompatTextView actionTextView = (AppCompatTextView) convertView.findViewById(R.id.text_action);
        actionTextView.setText(R.string.row_review);
        return convertView;
    }

    private View getEnableBatteryModeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_content_list_optimize_finish, null);
        }

        View cardLayout = convertView.findViewById(R.id.layout_card);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOptimizeFinishListener() != null) {
                    getOptimizeFinishListener().onClickEnableBatteryMode();
                }
            }
        });

        CircleImageView iconImageView = (CircleImageView) convertView.findViewById(R.id.image_icon);
        // Same pattern as the power card: color, icon and the three text resources specific to
        // enabling battery mode.
        iconImageView.setFillColor(Color.parseColor("#2c75b6"));
        iconImageView.setImageResource(R.drawable.icon_complete_batterymode);

        AppCompatTextView titleTextView = (AppCompatTextView) convertView.findViewById(R.id.text_title);
        titleTextView.setText(R.string.enable_battery_mode_title);

        AppCompatTextView messageTextView = (AppCompatTextView) convertView.findViewById(R.id.text_message);
        messageTextView.setText(R.string.enable_battery_mode_message);

        AppCompatTextView actionTextView = (AppCompatTextView) convertView.findViewById(R.id.text_action);
        actionTextView.setText(R.string.enable_battery_mode_action);
        return convertView;
    }

    private View getBoostChargingSpeedView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_content_list_optimize_finish, null);
        }

        View cardLayout = convertView.findViewById(R.id.layout_card);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOptimizeFinishListener() != null) {
                    getOptimizeFinishListener().onClickBoostChargingSpeed();
                }
            }
        });

        CircleImageView iconImageView = (CircleImageView) convertView.findViewById(R.id.image_icon);
        // Binds the boost charging card's color, icon and texts; clicks go to
        // onClickBoostChargingSpeed.
        iconImageView.setFillColor(Color.parseColor("#da4c9b"));
        iconImageView.setImageResource(R.drawable.icon_complete_boostcharge);

        AppCompatTextView titleTextView = (AppCompatTextView) convertView.findViewById(R.id.text_title);
        titleTextView.setText(R.string.boost_charging_speed_title);

        AppCompatTextView messageTextView = (AppCompatTextView) convertView.findViewById(R.id.text_message);
        messageTextView.setText(R.string.boost_charging_speed_message);

        AppCompatTextView actionTextView = (AppCompatTextView) convertView.findViewById(R.id.text_action);
        actionTextView.setText(R.string.boost_charging_speed_action);
        return convertView;
    }

    private View getSmartBatteryScheduleView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_content_list_optimize_finish, null);
        }

        View cardLayout = convertView.findViewById(R.id.layout_card);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOptimizeFinishListener() != null) {
                    getOptimizeFinishListener().onClickSmartBatterySchedule();
                }
            }
        });

        CircleImageView iconImageView = (CircleImageView) convertView.findViewById(R.id.image_icon);
        // Uses the same fill color literal as the power optimize card, with its own schedule icon.
        iconImageView.setFillColor(Color.parseColor("#43b349"));
        iconImageView.setImageResource(R.drawable.icon_complete_batteryschedule);

        AppCompatTextView titleTextView = (AppCompatTextView) convertView.findViewById(R.id.text_title);
        titleTextView.setText(R.string.smart_battery_schedule_title);

        AppCompatTextView messageTextView = (AppCompatTextView) convertView.findViewById(R.id.text_message);
        messageTextView.setText(R.string.smart_battery_schedule_message);

        AppCompatTextView actionTextView = (AppCompatTextView) convertView.findViewById(R.id.text_action);
        actionTextView.setText(R.string.smart_battery_schedule_action);
        return convertView;
    }

    private View getAppMonitorView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_content_list_optimize_finish, null);
        }

        View cardLayout = convertView.findViewById(R.id.layout_card);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOptimizeFinishListener() != null) {
                    getOptimizeFinishListener().onClickAppMonitor();
                }
            }
        });

        CircleImageView iconImageView = (CircleImageView) convertView.findViewById(R.id.image_icon);
        // Binds the app monitor card's color, icon and texts.
        iconImageView.setFillColor(Color.parseColor("#455a64"));
        iconImageView.setImageResource(R.drawable.icon_complete_appmonitor);

        AppCompatTextView titleTextView = (AppCompatTextView) convertView.findViewById(R.id.text_title);
        titleTextView.setText(R.string.app_monitor_title);

        AppCompatTextView messageTextView = (AppCompatTextView) convertView.findViewById(R.id.text_message);
        messageTextView.setText(R.string.app_monitor_message);

        AppCompatTextView actionTextView = (AppCompatTextView) convertView.findViewById(R.id.text_action);
        actionTextView.setText(R.string.app_monitor_action);
        return convertView;
    }

    private View getTurnOffGpsView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_content_list_optimize_finish, null);
        }

        View cardLayout = convertView.findViewById(R.id.layout_card);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOptimizeFinishListener() != null) {
                    getOptimizeFinishListener().onClickTurnOffGps();
                }
            }
        });

        CircleImageView iconImageView = (CircleImageView) convertView.findViewById(R.id.image_icon);
        // Binds the GPS card's color, icon and texts; clicks go to onClickTurnOffGps.
        iconImageView.setFillColor(Color.parseColor("#24b9a2"));
        iconImageView.setImageResource(R.drawable.icon_complete_gps);

        AppCompatTextView titleTextView = (AppCompatTextView) convertView.findViewById(R.id.text_title);
        titleTextView.setText(R.string.turn_off_gps_to_save_title);

        AppCompatTextView messageTextView = (AppCompatTextView) convertView.findViewById(R.id.text_message);
        messageTextView.setText(R.string.turn_off_gps_to_save_message);

        AppCompatTextView actionTextView = (AppCompatTextView) convertView.findViewById(R.id.text_action);
        actionTextView.setText(R.string.turn_off_gps_to_save_action);
        return convertView;
    }

    private View getCleanerView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // This card uses a separate layout and sets no text or images here; everything but the
            // click handler comes from the layout itself.
            convertView = layoutInflater.inflate(R.layout.row_native_ad_cleaner, null);
        }

        // The layout must contain a view with id layout_card, as the click wiring depends on it.
        View cardLayout = convertView.findViewById(R.id.layout_card);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOptimizeFinishListener() != null) {
                    getOptimizeFinishListener().onClickCleanerLink();
                }
            }
        });

        return convertView;
    }

    private View getIgnisGroupView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Like the cleaner card, this layout is shown as inflated, and only its card container
            // gets a click handler.
            convertView = layoutInflater.inflate(R.layout.row_content_list_optimize_finish_ignis, null);
        }

        View cardLayout = convertView.findViewById(R.id.layout_card);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOptimizeFinishListener() != null) {
                    getOptimizeFinishListener().onClickIgnisGroup();
                }
            }
        });

        return convertView;
    }

    /**
     * Can be called at any time, including after rows are bound, because handlers read the
     * listener only when clicked.
     */
    public void setOptimizeFinishListener(OptimizeFinishListener optimizeFinishListener) {
        this.optimizeFinishListener = optimizeFinishListener;
    }

    public OptimizeFinishListener getOptimizeFinishListener() {
        return optimizeFinishListener;
    }

    /**
     * Read only while a review row is being bound, so a new value shows up once that row is bound
     * again.
     */
    public void setOptimizeTotalSavedTime(int optimizeTotalSavedTime) {
        this.optimizeTotalSavedTime = optimizeTotalSavedTime;
    }

    /**
     * Each setShow* method only stores the flag and does not notify adapter observers. The new
     * visibility applies to later getCount and getItemViewType calls, so the list changes once it
     * queries the adapter again.
     */
    public void setShowPowerOptimize(boolean showPowerOptimize) {
        isShowPowerOptimize = showPowerOptimize;
    }

    /**
     * Hiding the review card also hides the only place that shows the saved time.
     */
    public void setShowReview(boolean showReview) {
        isShowReview = showReview;
    }

    public void setShowEnableBatteryMode(boolean showEnableBatteryMode) {
        isShowEnableBatteryMode = showEnableBatteryMode;
    }

    public void setShowBoostChargingSpeed(boolean showBoostChargingSpeed) {
        isShowBoostChargingSpeed = showBoostChargingSpeed;
    }

    public void setShowSmartBatterySchedule(boolean showSmartBatterySchedule) {
        isShowSmartBatterySchedule = showSmartBatterySchedule;
    }

    public void setShowAppMonitor(boolean showAppMonitor) {
        isShowAppMonitor = showAppMonitor;
    }

    public void setShowTurnOffGps(boolean showTurnOffGps) {
        isShowTurnOffGps = showTurnOffGps;
    }

    /**
     * Affects only whether the card is listed; its layout is still inflated the first time it is
     * shown.
     */
    public void setShowCleaner(boolean showCleaner) {
        isShowCleaner = showCleaner;
    }

    public void setShowIgnisGroup(boolean showIgnisGroup) {
        isShowIgnisGroup = showIgnisGroup;
    }

    /**
     * One callback per card kind, each fired when that card's layout_card view is clicked.
     */
    public interface OptimizeFinishListener {
        void onClickPowerOptimize();
        void onClickReview();
        void onClickEnableBatteryMode();
        void onClickBoostChargingSpeed();
        void onClickSmartBatterySchedule();
        void onClickAppMonitor();
        void onClickTurnOffGps();
        void onClickCleanerLink();
        void onClickIgnisGroup();
    }

    /**
     * Ordinals double as view type ids, so adding a constant raises getViewTypeCount, and
     * reordering constants changes both the ids and the display order.
     */
    private enum ViewType {
        POWER_OPTIMIZE,
        REVIEW,
        ENABLE_BATTERY_MODE,
        BOOST_CHARGING_SPEED,
        SMART_BATTERY_SCHEDULE,
        APP_MONITOR,
        TURN_OFF_GPS,
        CLEANER,
        IGNIS_GROUP;

        /**
         * Returns a new ArrayList on each call so callers can remove entries freely; the order
         * written here is the on-screen order when no card is hidden.
         */
        public static List<ViewType> getDefaultList() {
            List<ViewType> viewTypeList = new ArrayList<>();
            viewTypeList.addAll(Arrays.asList(POWER_OPTIMIZE, REVIEW, ENABLE_BATTERY_MODE, BOOST_CHARGING_SPEED, SMART_BATTERY_SCHEDULE, APP_MONITOR, TURN_OFF_GPS, CLEANER, IGNIS_GROUP));
            return viewTypeList;
        }
    }
}
