package apps.ignisamerica.batterysaver.model.entity;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Snapshot of an installed app with its size and CPU usage, passed between components as a
 * Parcelable.
 */
public class PackageInfoEntity implements Parcelable {
    private ApplicationInfo mApplicationInfo;
    private String mPackageName;
    private String mName;
    private long mSize;
    private boolean mIsSystemApp;
    private Integer mProcessId;
    private long mCpuTime;
    private float mCpuPercent;

    public PackageInfoEntity() {}

    public float getCpuPercent() {
        return mCpuPercent;
    }

    public void setCpuPercent(float cpuPercent) {
        mCpuPercent = cpuPercent;
    }

    public long getCpuTime() {
        return mCpuTime;
    }

    public void setCpuTime(long cpuTime) {
        mCpuTime = cpuTime;
    }

    public Integer getProcessId() {
        return mProcessId;
    }

    public void setProcessId(Integer processId) {
        mProcessId = processId;
    }

    public boolean isSystemApp() {
        return mIsSystemApp;
    }

    public void setIsSystemApp(boolean isSystemApp) {
        mIsSystemApp = isSystemApp;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public ApplicationInfo getApplicationInfo() {
        return mApplicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        mApplicationInfo = applicationInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mApplicationInfo, 0);
        out.writeString(mPackageName);
        out.writeString(mName);
        out.writeLong(mSize);
        out.writeValue(mIsSystemApp);
        // mProcessId is null for an app with no running process, so it is written as a value.
        out.writeValue(mProcessId);
        out.writeLong(mCpuTime);
        out.writeFloat(mCpuPercent);
    }

    public static final Parcelable.Creator<PackageInfoEntity> CREATOR
            = new Parcelable.Creator<PackageInfoEntity>() {
        public PackageInfoEntity createFromParcel(Parcel in) {
            return new PackageInfoEntity(in);
        }

        public PackageInfoEntity[] newArray(int size) {
            return new PackageInfoEntity[size];
        }
    };

    private PackageInfoEntity(Parcel in) {
        mApplicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        mPackageName = in.readString();
        mName = in.readString();
        mSize = in.readLong();
        // Written with writeValue, so it is read back as a Boolean and unboxed.
        mIsSystemApp = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mProcessId = (Integer) in.readValue(Integer.class.getClassLoader());
        mCpuTime = in.readLong();
        mCpuPercent = in.readFloat();
    }
}
