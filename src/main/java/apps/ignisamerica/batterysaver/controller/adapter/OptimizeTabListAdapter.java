/*
 * Backs a fixed four-row, non-selectable list for a battery optimization screen: row 0 shows
 * temperature and voltage, row 1 a grid of quick-setting toggle buttons, row 2 a daily
 * battery-level line chart with day navigation, and row 3 up to three top CPU-consuming apps. The
 * caller pushes display state in through setters and receives clicks through three listener
 * interfaces. getView dispatches on position to one builder per row, which inflates its own layout
 * when needed and then redraws every widget from the stored fields. A click never changes the
 * adapter's state; it is forwarded to a listener, so new state shows only after the caller calls
 * the setters and the row is drawn again.
 */
package apps.ignisamerica.batterysaver.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.BatteryLogEntity;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.PackageInfoEntity;
import apps.ignisamerica.batterysaver.view.control.GraphMarkerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class OptimizeTabListAdapter extends BaseAdapter {

    /**
     * Used to inflate the row layouts, read string resources and load app icons through the
     * package manager.
     */
    private final Context context;

    /**
     * Toggle states for the switch row; each one only selects the on or off icon for its button in
     * getSwitchView.
     */
    private boolean wifiButtonChecked;
    private boolean dataButtonChecked;
    private boolean gpsButtonChecked;
    /**
     * Null, or any level other than the four matched ones, falls to the last branch in
     * getSwitchView and shows the 100 % icon and label.
     */
    private ModeEntity.Brightness brightnessButtonType;
    /**
     * Null, or any value other than the five matched ones, is shown as 30 minutes with the on
     * icon.
     */
    private ModeEntity.ScreenLock screenLockType;
    private boolean syncButtonChecked;
    private boolean planeButtonChecked;
    /**
     * Holds an AudioManager ringer mode; its default 0 equals RINGER_MODE_SILENT, so the volume
     * button shows its off icon until the setter is called.
     */
    private int volButtonType;
    private boolean rotateButtonChecked;
    private boolean bluetoothButtonChecked;

    /**
     * Top three consumers, in the order they are drawn; a null slot hides its area in the ranking
     * row.
     */
    private PackageInfoEntity packageInfo1;
    private PackageInfoEntity packageInfo2;
    private PackageInfoEntity packageInfo3;

    /**
     * Listeners may stay null; every click handler checks for null at click time, so a listener
     * set after a row was drawn still receives that row's clicks.
     */
    private SwitchListener switchListener;
    private GraphListener graphListener;
    private RankingListener rankingListener;

    /**
     * Day shown by the graph row; it starts at the moment of construction and drives the date
     * label and the enabled state of the previous and next buttons.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    /**
     * Battery samples for the shown day, one per x slot; it starts empty, so the chart has no
     * points until the setter is called.
     */
    private List<BatteryLogEntity> batteryLogArray = new ArrayList<>();

    /**
     * Shown with one decimal in the temperature row, next to temperatureUnit, which is shown
     * exactly as given.
     */
    private float temperature;
    private String temperatureUnit;
    private float voltage;

    /**
     * The context must stay usable for as long as the adapter draws rows, since every builder
     * inflates layouts and loads resources through it.
     */
    public OptimizeTabListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Four types, one per row, so the ListView only ever hands each builder a recycled view that
     * was inflated from that builder's own layout.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Position doubles as the view type; this holds only because getCount is also four and
     * positions 0 to 3 each map to a distinct row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The list always has exactly four rows, regardless of any data set.
     */
    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object, so the position itself serves as both the item and the id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null only for a position outside 0 to 3, which the list never requests because
        // getCount is four.
        View ret = null;
        switch (getItemViewType(position)) {
            case 0:
                ret = getTempertureView(position, convertView, parent);
                break;
            case 1:
                ret = getSwitchView(position, convertView, parent);
                break;
            case 2:
                ret = getGraphView(position, convertView, parent);
                break;
            case 3:
                ret = getRankingView(position, convertView, parent);
                break;
        }
        return ret;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row reacts to list item taps or selection; only the buttons and text inside the rows
        // handle clicks.
        return false;
    }

    /**
     * Reuses convertView when the list offers one and otherwise inflates the temperature layout,
     * then rewrites all three texts on every call so a recycled view never keeps stale values.
     */
    protected View getTempertureView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout's root layout attributes are not applied
            // here and the ListView supplies the row's layout params.
            convertView = inflater.inflate(R.layout.row_content_list_optimize_tab_temp,
                    null);
        }

        TextView tempertureTextView = (TextView) convertView.findViewById(R.id.text_temperature);
        // %.1f rounds to one decimal in the default locale, so 31.46 shows as 31.5, and some
        // locales print a comma instead of a point.
        tempertureTextView.setText(String.format("%.1f", temperature));

        TextView temperatureUnitTextView = (TextView) convertView.findViewById(R.id.text_temperature_unit);
        temperatureUnitTextView.setText(temperatureUnit);

        TextView voltageTextView = (TextView) convertView.findViewById(R.id.text_voltage);
        // Voltage uses the same one-decimal rounding and locale rule as the temperature.
        voltageTextView.setText(String.format("%.1f", voltage));

        return convertView;
    }

    /**
     * Draws the quick-setting grid: for each button it sets a click handler that forwards to
     * switchListener, then picks the icon, plus a label for brightness and screen timeout, from
     * the stored fields. Handlers are set again on every call and look up switchListener only when
     * tapped.
     */
    protected View getSwitchView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_content_list_optimize_tab_func,
                    null);
        }

        // Wi-Fi
        ImageButton wifiButton = (ImageButton) convertView.findViewById(R.id.button_wifi);
        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onClickWifi(v);
                }
            }
        });
        if (wifiButtonChecked) {
            wifiButton.setImageResource(R.drawable.btn_wifi_on);
        } else {
            wifiButton.setImageResource(R.drawable.btn_wifi_off);
        }

        // Data
        ImageButton dataButton = (ImageButton) convertView.findViewById(R.id.button_data);
        dataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onClickData(v);
                }
            }
        });
        if (dataButtonChecked) {
            dataButton.setImageResource(R.drawable.btn_data_on);
        } else {
            dataButton.setImageResource(R.drawable.btn_data_off);
        }

        // GPS
        ImageButton gpsButton = (ImageButton) convertView.findViewById(R.id.button_gps);
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onClickGps(v);
                }
            }
        });
        if (gpsButtonChecked) {
            gpsButton.setImageResource(R.drawable.btn_gps_on);
        } else {
            gpsButton.setImageResource(R.drawable.btn_gps_off);
        }

        // Brightness
        ImageButton brightnessButton = (ImageButton) convertView.findViewById(R.id.button_brightness);
        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onClickBrightness(v);
                }
            }
        });
        TextView brightnessTextView = (TextView) convertView.findViewById(R.id.text_brightness);
        // Brightness is compared by identity against four named levels in turn; PERCENT_10 is
        // paired with the btn_brightness_0 drawable, and per_unit is filled with the percent
        // number for the label.
        if (brightnessButtonType == ModeEntity.Brightness.AUTO) {
            brightnessButton.setImageResource(R.drawable.btn_brightness_auto);
            brightnessTextView.setText(R.string.brightness_auto);
        } else if (brightnessButtonType == ModeEntity.Brightness.PERCENT_10) {
            brightnessButton.setImageResource(R.drawable.btn_brightness_0);
            brightnessTextView.setText(context.getString(R.string.per_unit, 10));
        } else if (brightnessButtonType == ModeEntity.Brightness.PERCENT_50) {
            brightnessButton.setImageResource(R.drawable.btn_brightness_50);
            brightnessTextView.setText(context.getString(R.string.per_unit, 50));
        } else if (brightnessButtonType == ModeEntity.Brightness.PERCENT_80) {
            brightnessButton.setImageResource(R.drawable.btn_brightness_80);
            brightnessTextView.setText(context.getString(R.string.per_unit, 80));
        } else {
            brightnessButton.setImageResource(R.drawable.btn_brightness_100);
            brightnessTextView.setText(context.getString(R.string.per_unit, 100));
        }

        // Time
        ImageButton timeButton = (ImageButton) convertView.findViewById(R.id.button_time);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onClickTime(v);
                }
            }
        });
        TextView timeTextView = (TextView) convertView.findViewById(R.id.text_time);
        // The 15 and 30 second settings use the off icon and every minute setting uses the on
        // icon; the label comes from sec_unit or min_unit filled with the number.
        if (screenLockType == ModeEntity.ScreenLock.SEC_15) {
            timeButton.setImageResource(R.drawable.btn_time_off);
            timeTextView.setText(context.getString(R.string.sec_unit, 15));
        } else if (screenLockType == ModeEntity.ScreenLock.SEC_30) {
            timeButton.setImageResource(R.drawable.btn_time_off);
            timeTextView.setText(context.getString(R.string.sec_unit, 30));
        } else if (screenLockType == ModeEntity.ScreenLock.MIN_01) {
            timeButton.setImageResource(R.drawable.btn_time_on);
            timeTextView.setText(context.getString(R.string.min_unit, 1));
        } else if (screenLockType == ModeEntity.ScreenLock.MIN_02) {
            timeButton.setImageResource(R.drawable.btn_time_on);
            timeTextView.setText(context.getString(R.string.min_unit, 2));
        } else if (screenLockType == ModeEntity.ScreenLock.MIN_10) {
            timeButton.setImageResource(R.drawable.btn_time_on);
            timeTextView.setText(context.getString(R.string.min_unit, 10));
        } else {
            timeButton.setImageResource(R.drawable.btn_time_on);
            timeTextView.setText(context.getString(R.string.min_unit, 30));
        }

        // Sync
        ImageButton syncButton = (ImageButton) convertView.findViewById(R.id.button_sync);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onClickSync(v);
                }
            }
        });
        if (syncButtonChecked) {
            syncButton.setImageResource(R.drawable.btn_sync_on);
        } else {
            syncButton.setImageResource(R.drawable.btn_sync_off);
        }

        // Plane
        ImageButton planeButton = (ImageButton) convertView.findViewById(R.id.button_plane);
        planeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onClickPlane(v);
                }
            }
        });
        if (planeButtonChecked) {
            planeButton.setImageResource(R.drawable.btn_plane_on);
        } else {
            planeButton.setImageResource(R.drawable.btn_plane_off);
        }

        // Vol
        ImageButton volButton = (ImageButton) convertView.findViewById(R.id.button_vol);
        volButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onClickVol(v);
                }
            }
        });
        // Silent and vibrate have their own icons; any other value shows the sound-on icon.
        switch (volButtonType) {
            case AudioManager.RINGER_MODE_SILENT:
                volButton.setImageResource(R.drawable.btn_vol_off);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                volButton.setImageResource(R.drawable.btn_vibrate_on);
                break;
            default:
                volButton.setImageResource(R.drawable.btn_vol_on);
                break;
        }

        // Rotate
        ImageButton rotateButton = (ImageButton) convertView.findViewById(R.id.button_rotate);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onClickRotate(v);
                }
            }
        });
        if (rotateButtonChecked) {
            rotateButton.setImageResource(R.drawable.btn_rotate_on);
        } else {
            rotateButton.setImageResource(R.drawable.btn_rotate_off);
        }

        // Bluetooth
        ImageButton bluetoothButton = (ImageButton) convertView.findViewById(R.id.button_bluetooth);
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onClickBluetooth(v);
                }
            }
        });
        if (bluetoothButtonChecked) {
            bluetoothButton.setImageResource(R.drawable.btn_bluetooth_on);
        } else {
            bluetoothButton.setImageResource(R.drawable.btn_bluetooth_off);
        }

        return convertView;
    }

    protected View getGraphView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_content_list_optimize_tab_history,
                    null);
        }

        // Every chart setting is reapplied on each call, so a recycled chart ends up configured
        // exactly like a freshly inflated one.
        LineChart lineChart = (LineChart) convertView.findViewById(R.id.chart1);

        lineChart.setDrawGridBackground(true);
        lineChart.setGridBackgroundColor(Color.parseColor("#283437"));
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription("You need to provide data for the chart.");
        lineChart.setHighlightEnabled(true);
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setScaleXEnabled(true);
        // Only horizontal zoom and drag are allowed, so the user can zoom into hours while the 0
        // to 100 level scale stays fixed.
        lineChart.setScaleYEnabled(false);
        lineChart.setPinchZoom(true);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        GraphMarkerView mv = new GraphMarkerView(context, R.layout.view_marker_graph);

        // set the marker to the chart
        lineChart.setMarkerView(mv);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid
        // overlapping lines
        leftAxis.setAxisMaxValue(100f);
        // The left axis is pinned to 0..100 because the y values are battery levels.
        leftAxis.setAxisMinValue(0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setStartAtZero(false);
        leftAxis.setTextColor(Color.rgb(105, 130, 142));
        leftAxis.setGridColor(Color.BLACK);
        // Truncates rather than rounds, so a tick at 62.8 is labelled 62.
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return String.valueOf((int) v);
            }
        });

        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = lineChart.getAxisRight();
        // Only the left axis is shown.
        rightAxis.setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setValues(Collections.singletonList("1"));
        // Hour labels go along the bottom, with no vertical grid lines and no axis line.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.rgb(105, 130, 142));
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        // Builds 25 hour labels, 0 AM to 11 AM and then 0 PM to 12 PM, so index 12 is 0 PM and
        // index 24, the last valid x index, is 12 PM.
        List<String> xVals = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            xVals.add(i + " AM");
        }
        for (int i = 0; i <= 12; i++) {
            xVals.add(i + " PM");
        }

        List<Entry> yVals = new ArrayList<>();

        // Takes at most 25 samples, one per label, and stops early if the list is shorter; a list
        // of 30 draws only indexes 0 to 24, and a null at index 5 is skipped, so no point appears
        // at that x index.
        for (int i = 0; i <= 24 && i < batteryLogArray.size(); i++) {
            BatteryLogEntity batteryLog = batteryLogArray.get(i);
            if (batteryLog == null) {
                continue;
            }

            // The x index is the list index i, and the y value is the battery level.
            yVals.add(new Entry(batteryLog.getLevel().intValue(), i));
        }

        LineDataSet set1;

        // create a dataset
        set1 = new LineDataSet(yVals, "");
        // Styles the single line in green with half-transparent circles and filled holes; value
        // labels and the area fill are turned off.
        set1.setColor(Color.argb(255, 34, 159, 58));
        set1.setCircleColor(Color.argb(128, 34, 159, 58));
        set1.setCircleColorHole(Color.argb(255, 34, 159, 58));
        set1.setLineWidth(2f);
        set1.setCircleSize(6f);
        set1.setDrawCircleHole(true);
        set1.setValueTextSize(9f);
        set1.setDrawValues(false);

        set1.setFillAlpha(65);
        set1.setFillColor(Color.BLACK);
        set1.setValueTextColor(Color.rgb(105, 130, 142));
        set1.setHighLightColor(Color.rgb(105, 130, 142));
        set1.setDrawFilled(false);

        List<LineDataSet> dataSets = new ArrayList<>();
        // Only one data set is drawn, and its empty label never shows because the legend is
        // disabled below.
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        lineChart.zoom(0f, 0f, 0f, 0f);

        // set data
        lineChart.setData(data);

        // Forces a redraw with the data just set, so a recycled chart replaces the line it showed
        // before.
        lineChart.invalidate();

        Legend legend = lineChart.getLegend();
        // The legend is hidden since there is just one unnamed line.
        legend.setEnabled(false);

        // Date
        TextView dateTextView = (TextView) convertView.findViewById(R.id.text_date);
        // Formats the shown day as a four-digit year, two-digit month and two-digit day separated
        // by slashes, in the device default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

        String nowDateStr = dateFormat.format(currentCalendar.getTime());

        dateTextView.setText(nowDateStr);

        // Next-Previous button
        Button previousButton = (Button) convertView.findViewById(R.id.previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (graphListener != null) {
                    graphListener.onClickPreviousButton(v);
                }
            }
        });

        // Previous stays enabled while now minus six days is still earlier than the shown day, so
        // the user can page back until the shown day reaches six days ago; the comparison includes
        // the time of day, not only the date.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        if (calendar.before(currentCalendar)) {
            previousButton.setEnabled(true);
        } else {
            previousButton.setEnabled(false);
        }
        // Puts calendar back to now, because the next-button check measures from now.
        calendar.add(Calendar.DAY_OF_MONTH, 6);

        Button nextButton = (Button) convertView.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (graphListener != null) {
                    graphListener.onClickNextButton(v);
                }
            }
        });

        // Next is enabled only while now minus one day is later than the shown day; on today's
        // view it stays disabled, and with the shown day two days back it is enabled.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.after(currentCalendar)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        return convertView;
    }

    /**
     * Fills three fixed app slots from packageInfo1 to packageInfo3. A set slot shows the app
     * icon, its name and its CPU share, and a null slot is made invisible rather than gone, so the
     * other slots keep their positions.
     */
    protected View getRankingView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_content_list_optimize_tab_rank,
                    null);
        }

        // app 1
        View app1View = convertView.findViewById(R.id.view_area_app_1);
        if (packageInfo1 != null) {
            app1View.setVisibility(View.VISIBLE);

            ImageView appIcon1ImageView = (ImageView) convertView.findViewById(R.id.image_app_1);
            // The icon is loaded from the ApplicationInfo through the package manager on every
            // call, including redraws of a recycled row.
            appIcon1ImageView.setImageDrawable(packageInfo1.getApplicationInfo().loadIcon(context.getPackageManager()));

            TextView appName1TextView = (TextView) convertView.findViewById(R.id.text_app_1);
            appName1TextView.setText(packageInfo1.getName());

            TextView appConsume1TextView = (TextView) convertView.findViewById(R.id.text_power_usage_1);
            // Two decimals followed by a literal percent sign, so 7.5 shows as 7.50 %.
            appConsume1TextView.setText(String.format("%.2f %%", packageInfo1.getCpuPercent()));
        } else {
            app1View.setVisibility(View.INVISIBLE);
        }

        // app 2
        View app2View = convertView.findViewById(R.id.view_area_app_2);
        if (packageInfo2 != null) {
            app2View.setVisibility(View.VISIBLE);

            ImageView appIcon2ImageView = (ImageView) convertView.findViewById(R.id.image_app_2);
            appIcon2ImageView.setImageDrawable(packageInfo2.getApplicationInfo().loadIcon(context.getPackageManager()));

            TextView appName2TextView = (TextView) convertView.findViewById(R.id.text_app_2);
            appName2TextView.setText(packageInfo2.getName());

            TextView appConsume2TextView = (TextView) convertView.findViewById(R.id.text_power_usage_2);
            appConsume2TextView.setText(String.format("%.2f %%", packageInfo2.getCpuPercent()));
        } else {
            app2View.setVisibility(View.INVISIBLE);
        }

        // app 3
        View app3View = convertView.findViewById(R.id.view_area_app_3);
        if (packageInfo3 != null) {
            app3View.setVisibility(View.VISIBLE);

            ImageView appIcon3ImageView = (ImageView) convertView.findViewById(R.id.image_app_3);
            appIcon3ImageView.setImageDrawable(packageInfo3.getApplicationInfo().loadIcon(context.getPackageManager()));

            TextView appName3TextView = (TextView) convertView.findViewById(R.id.text_app_3);
            appName3TextView.setText(packageInfo3.getName());

            TextView appConsume3TextView = (TextView) convertView.findViewById(R.id.text_power_usage_3);
            appConsume3TextView.setText(String.format("%.2f %%", packageInfo3.getCpuPercent()));
        } else {
            app3View.setVisibility(View.INVISIBLE);
        }

        // Check-All button
        TextView checkAllTextView = (TextView) convertView.findViewById(R.id.text_check_all);
        // Tapping the check-all text only forwards to rankingListener; the adapter does not change
        // what it shows.
        checkAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankingListener != null) {
                    rankingListener.onClickCheckAll(v);
                }
            }
        });

        return convertView;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Each setter only stores its value; nothing changes on screen until the list calls getView
     * again for the row that reads it.
     */
    public void setWifiButtonChecked(boolean wifiButtonChecked) {
        this.wifiButtonChecked = wifiButtonChecked;
    }

    public void setDataButtonChecked(boolean dataButtonChecked) {
        this.dataButtonChecked = dataButtonChecked;
    }

    public void setGpsButtonChecked(boolean gpsButtonChecked) {
        this.gpsButtonChecked = gpsButtonChecked;
    }

    public void setBrightnessButtonType(ModeEntity.Brightness brightnessButtonType) {
        this.brightnessButtonType = brightnessButtonType;
    }

    public void setScreenLockType(ModeEntity.ScreenLock screenLockType) {
        this.screenLockType = screenLockType;
    }

    public void setSyncButtonChecked(boolean syncButtonChecked) {
        this.syncButtonChecked = syncButtonChecked;
    }

    public void setPlaneButtonChecked(boolean planeButtonChecked) {
        this.planeButtonChecked = planeButtonChecked;
    }

    /**
     * An AudioManager ringer mode; any value other than silent or vibrate means sound on.
     */
    public void setVolButtonType(int volButtonType) {
        this.volButtonType = volButtonType;
    }

    public void setRotateButtonChecked(boolean rotateButtonChecked) {
        this.rotateButtonChecked = rotateButtonChecked;
    }

    public void setBluetoothButtonChecked(boolean bluetoothButtonChecked) {
        this.bluetoothButtonChecked = bluetoothButtonChecked;
    }

    public void setTopConsumeApp1(PackageInfoEntity packageInfo) {
        // Slot 1 is drawn first in the ranking row; passing null hides that slot on the next
        // redraw.
        packageInfo1 = packageInfo;
    }

    public void setTopConsumeApp2(PackageInfoEntity packageInfo) {
        packageInfo2 = packageInfo;
    }

    public void setTopConsumeApp3(PackageInfoEntity packageInfo) {
        packageInfo3 = packageInfo;
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setGraphListener(GraphListener graphListener) {
        this.graphListener = graphListener;
    }

    public void setRankingListener(RankingListener rankingListener) {
        this.rankingListener = rankingListener;
    }

    /**
     * Returns the stored instance itself, so changing it in place changes the shown day and the
     * button states on the next redraw without calling setCurrentCalendar.
     */
    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    public void setCurrentCalendar(Calendar currentCalendar) {
        this.currentCalendar = currentCalendar;
    }

    public void setBatteryLogArray(List<BatteryLogEntity> batteryLogArray) {
        // The list is kept as passed; its index i becomes x index i on the chart, and only the
        // first 25 entries are drawn.
        this.batteryLogArray = batteryLogArray;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    // Switch button
    public interface SwitchListener {
        /**
         * Each callback receives the tapped ImageButton from the switch row; the adapter does not
         * change the stored toggle state on its own.
         */
        void onClickWifi(View view);

        void onClickData(View view);

        void onClickGps(View view);

        void onClickBrightness(View view);

        void onClickTime(View view);

        void onClickSync(View view);

        void onClickPlane(View view);

        void onClickVol(View view);

        void onClickRotate(View view);

        void onClickBluetooth(View view);
    }

    // Next-Previous button
    public interface GraphListener {
        /**
         * Receives the tapped Button; the adapter only enables or disables the buttons and never
         * moves currentCalendar itself.
         */
        void onClickNextButton(View view);

        void onClickPreviousButton(View view);
    }

    // Ranking button
    public interface RankingListener {
        /**
         * Receives the check-all text view from the ranking row.
         */
        void onClickCheckAll(View view);
    }

}
