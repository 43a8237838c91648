/*
 * Merges two schedule lists into one ListView. The rows are a "by time" header, the time
 * schedules, a "by battery" header, and then the battery schedules. Every position method finds
 * its part from the size of scheduleTimeList, so both headers appear even when a list is empty.
 * Each schedule row shows its enabled state, its name and an HTML summary that names its start
 * mode, which getModeById resolves from the built-in modes or from modeList. Row and edit clicks
 * go to SelectScheduleListListener through one overload per schedule type, and the setters only
 * replace fields without redrawing.
 */
package apps.ignisamerica.batterysaver.controller.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.model.entity.ModeEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleBatteryEntity;
import apps.ignisamerica.batterysaver.model.entity.ScheduleTimeEntity;
import apps.ignisamerica.batterysaver.model.utils.ModeUtil;

import java.text.DateFormat;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * This class customizes the ListView adapter to display a specific view for
 * each of the items on the schedule selection list
 */

public class SelectScheduleListAdapter extends BaseAdapter {
    private Context context;
    private List<ScheduleTimeEntity> scheduleTimeList;
    private List<ScheduleBatteryEntity> scheduleBatteryList;
    private List<ModeEntity> modeList;
    private SelectScheduleListListener selectScheduleListListener;

    public SelectScheduleListAdapter(Context context) {
        this.context = context;
        // With empty lists, getCount is 2 and only the two headers show until the setters supply
        // data.
        this.scheduleTimeList = Collections.emptyList();
        this.scheduleBatteryList = Collections.emptyList();
        this.modeList = Collections.emptyList();
    }

    @Override
    public int getCount() {
        // The two "+ 1" terms are the header rows. For example, 2 time schedules and 3 battery
        // schedules give 7 rows.
        return scheduleTimeList.size() + 1 + 1 + scheduleBatteryList.size();
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a header, 1 is a time row and 2 is a battery row. ListView recycles a view
        // only within its own type, so each builder receives a convertView of its own layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 time schedules, the headers sit at positions 0 and 3.
        if ((position == 0) ||
                (position == scheduleTimeList.size() + 1)) {
            return 0;
        }

        // Once the headers are excluded, positions 1 through the time count are time rows, and
        // everything after is a battery row.
        if (position < scheduleTimeList.size() + 1) {
            return 1;
        }

        return 2;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            // Headers have no item. Callers that cast the result must not pass a header position.
            return null;
        }

        if (position < scheduleTimeList.size() + 1) {
            return scheduleTimeList.get(position - 1);
        }

        if (position == scheduleTimeList.size() + 1) {
            return null;
        }

        // Subtract the time rows and both headers. With 2 time schedules, position 4 maps to
        // battery index 0.
        return scheduleBatteryList.get(position - scheduleTimeList.size() - 2);
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            // Headers get -1, which cannot clash with any schedule id unless an id is itself -1.
            return -1;
        }

        if (position < scheduleTimeList.size() + 1) {
            return scheduleTimeList.get(position - 1).getId();
        }

        if (position == scheduleTimeList.size() + 1) {
            return -1;
        }

        return scheduleBatteryList.get(position - scheduleTimeList.size() - 2).getId();
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled headers cannot be clicked or selected, so only schedule rows react.
        if (position == 0) {
            return false;
        }

        if (position < scheduleTimeList.size() + 1) {
            return true;
        }

        if (position == scheduleTimeList.size() + 1) {
            return false;
        }

        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 is the first header and the only other header is the one after the time rows,
        // so a type-0 row that is not position 0 gets the battery title.
        if (getItemViewType(position) == 0) {
            if (position == 0) {
                return getSectionView(position, convertView, parent,
                        context.getString(R.string.by_time));

            } else {
                return getSectionView(position, convertView, parent,
                        context.getString(R.string.by_battery));
            }

        } else if (getItemViewType(position) == 1) {
            return getTimeItemView(position, convertView, parent);

        } else {
            return getBatteryItemView(position, convertView, parent);
        }
    }

    public View getSectionView(int position, View convertView,
            ViewGroup parent, final String title) {
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
            // Header rows use their own layout, distinct from schedule rows.
            convertView = inflater.inflate(R.layout.row_schedule_section, null);
        }

        // Title text.
        final AppCompatTextView titleText = (AppCompatTextView)
                convertView.findViewById(R.id.text_section);
        titleText.setText(title);

        return convertView;
    }

    public View getTimeItemView(int position, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_schedule_item, null);
        }

        final ScheduleTimeEntity schedule =
                (ScheduleTimeEntity) getItem(position);

        // An unknown mode id gives null; the row then shows no mode name, as the detail dialog
        // does.
        final ModeEntity mode = getModeById(schedule.getStartModeId());

        // Schedule selection click.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectScheduleListListener != null) {
                    selectScheduleListListener.onClickCell(schedule);
                }
            }
        });

        // Enable checkbox.
        final AppCompatCheckBox enableCheckbox = (AppCompatCheckBox)
                convertView.findViewById(R.id.check_enable);

        // The checkbox only shows isEnable. No change listener is attached here, so ticking it
        // does not update the schedule.
        enableCheckbox.setChecked(schedule.isEnable());

        // Name text.
        final AppCompatTextView nameTextView = (AppCompatTextView)
                convertView.findViewById(R.id.text_name);

        nameTextView.setText(schedule.getName());

        // Schedule text.
        final AppCompatTextView scheduleTextView = (AppCompatTextView)
                convertView.findViewById(R.id.text_schedule);

        // The to_mode string receives the start time, the end time and the mode name, and
        // Html.fromHtml renders any markup in that resource.
        scheduleTextView.setText(Html.fromHtml(context.getString
                (R.string.to_mode,
                getFormattedTime(context, schedule.getStartTime()),
                getFormattedTime(context, schedule.getEndTime()),
                mode == null ? "" : mode.getName())));

        // Edit button.
        final AppCompatImageButton editButton = (AppCompatImageButton)
                convertView.findViewById(R.id.button_edit);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectScheduleListListener != null) {
                    selectScheduleListListener.onClickEdit(schedule);
                }
            }
        });

        return convertView;
    }

    public View getBatteryItemView(int position, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_schedule_item, null);
        }

        final ScheduleBatteryEntity schedule = (ScheduleBatteryEntity)
                getItem(position);

        // A mode id that matches nothing gives null, and the summary below then shows an empty
        // mode name.
        final ModeEntity mode = getModeById(schedule.getStartModeId());

        // Schedule selection click.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectScheduleListListener != null) {
                    selectScheduleListListener.onClickCell(schedule);
                }
            }
        });

        // Enable checkbox.
        final AppCompatCheckBox enableCheckbox = (AppCompatCheckBox)
                convertView.findViewById(R.id.check_enable);

        enableCheckbox.setChecked(schedule.isEnable());

        // Name text.
        final AppCompatTextView nameTextView = (AppCompatTextView)
                convertView.findViewById(R.id.text_name);

        nameTextView.setText(schedule.getName());

        // Schedule text.
        final AppCompatTextView scheduleTextView = (AppCompatTextView)
                convertView.findViewById(R.id.text_schedule);

        // The lower_than_mode string receives the battery threshold and the mode name.
        scheduleTextView.setText(Html.fromHtml(context.getString(R.string.lower_than_mode,
                schedule.getScheduleBattery(), mode == null ? "" : mode.getName())));

        // Edit button.
        final AppCompatImageButton editButton = (AppCompatImageButton)
                convertView.findViewById(R.id.button_edit);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectScheduleListListener != null) {
                    selectScheduleListListener.onClickEdit(schedule);
                }
            }
        });

        return convertView;
    }

    public void setSelectScheduleListListener(SelectScheduleListListener
            selectScheduleListListener) {
        this.selectScheduleListListener = selectScheduleListListener;
    }

    public void setScheduleTimeList(List<ScheduleTimeEntity> scheduleTimeList) {
        // The caller must call notifyDataSetChanged afterwards. Otherwise getCount and the rows
        // drawn go out of step until the next redraw.
        this.scheduleTimeList = scheduleTimeList;
    }

    public List<ScheduleTimeEntity> getScheduleTimeList() {
        return this.scheduleTimeList;
    }

    public void setScheduleBatteryList(List<ScheduleBatteryEntity>
            scheduleBatteryList) {
        this.scheduleBatteryList = scheduleBatteryList;
    }

    public List<ScheduleBatteryEntity> getScheduleBatteryList() {
        return this.scheduleBatteryList;
    }

    public void setModeList(List<ModeEntity> modeList) {
        this.modeList = modeList;
    }

    public List<ModeEntity> getModeList() {
        return this.modeList;
    }

    // Formats the given time with the device's time format, in UTC
    private String getFormattedTime(Context context, Long time) {
        // A new formatter is made on each call, so setting its time zone affects nothing else. It
        // uses the device's 12- or 24-hour setting.
        final DateFormat df = android.text.format.DateFormat.
                getTimeFormat(context);

        // Formatting in UTC shows the stored value with no local offset added. For example,
        // 3600000 ms prints as 1:00 AM or 01:00 on any device.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        return df.format(time);
    }

    // Given a mode id, returns the matching built-in mode or the complete
    // mode object from the instance's modeList
    public ModeEntity getModeById(int id) {
        // Built-in ids are checked before modeList and a new entity is built on each call, so
        // modeList does not need to hold the built-in modes.
        if (id == ModeUtil.MODE_ID__DEEP_SLEEP) {
            return ModeUtil.createDeepSleepMode(context);
        }

        if (id == ModeUtil.MODE_ID__BALANCED) {
            return ModeUtil.createBalancedMode(context);
        }

        if (id == ModeUtil.MODE_ID__DEFAULT) {
            return ModeUtil.createDefaultMode(context);
        }

        // Linear scan of modeList. If two modes share an id, the first one wins.
        for (ModeEntity mode: getModeList()) {
            if (mode.getId().intValue() == id) {
                return mode;
            }
        }

        // Returns null when no mode has the id. Both row builders print an empty name in that
        // case.
        return null;
    }

    // Receives clicks on a row and on its edit button
    public interface SelectScheduleListListener {
        /**
         * Java picks an overload by the static type of the schedule captured in each row, so time
         * and battery rows reach different methods.
         */
        void onClickCell(ScheduleTimeEntity scheduleTimeEntity);
        void onClickCell(ScheduleBatteryEntity scheduleBatteryEntity);
        void onClickEdit(ScheduleTimeEntity scheduleTimeEntity);
        void onClickEdit(ScheduleBatteryEntity scheduleBatteryEntity);
    }
}
