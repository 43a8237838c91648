package apps.ignisamerica.batterysaver.model.entity;

import java.io.Serializable;

/**
 * Schedule triggered by a battery level rather than a time window.
 */
public class ScheduleBatteryEntity extends ScheduleEntity implements Serializable {
    private Integer scheduleBattery;

    public Integer getScheduleBattery() {
        return scheduleBattery;
    }

    public void setScheduleBattery(Integer scheduleBattery) {
        this.scheduleBattery = scheduleBattery;
    }
}
