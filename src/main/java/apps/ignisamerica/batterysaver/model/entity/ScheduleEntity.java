package apps.ignisamerica.batterysaver.model.entity;

import java.io.Serializable;

/**
 * Common fields shared by every schedule kind, including the modes applied when it starts and
 * ends.
 */
public abstract class ScheduleEntity implements Serializable {
    private Integer id;
    private String name;
    private Integer startModeId;
    private Integer endModeId;
    private Boolean isEnable;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStartModeId() {
        return startModeId;
    }

    public void setStartModeId(Integer startModeId) {
        this.startModeId = startModeId;
    }

    public Integer getEndModeId() {
        return endModeId;
    }

    public void setEndModeId(Integer endModeId) {
        this.endModeId = endModeId;
    }

    /**
     * Returns a Boolean that may be null until set; unboxing it as a primitive would throw.
     */
    public Boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(Boolean isEnable) {
        this.isEnable = isEnable;
    }
}
