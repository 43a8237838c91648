package apps.ignisamerica.batterysaver.model.entity;

import java.io.Serializable;

/**
 * A package kept out of optimizing.
 */
public class WhiteListEntity implements Serializable {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
