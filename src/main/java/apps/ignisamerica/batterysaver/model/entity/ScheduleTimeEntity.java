package apps.ignisamerica.batterysaver.model.entity;

import java.io.Serializable;

/**
 * Schedule active in a daily time window on the chosen days of the week.
 */
public class ScheduleTimeEntity extends ScheduleEntity implements Serializable {
    /** Milliseconds after midnight; an end before the start wraps past midnight. */
    private Long startTime;
    private Long endTime;
    /** Day keys from R.array.key_list_week. */
    private String[] validDays;

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String[] getValidDays() {
        return validDays;
    }

    public void setValidDays(String[] validDays) {
        this.validDays = validDays;
    }
}
