/*
 * Immutable holder for one update-check result that can be passed between components as a
 * Parcelable, for example as the intent extra read by VersionReceiver. Every field is final and
 * set once, either from the public constructor or from a Parcel.
 */
package com.quanetia.library.autoupdate;

import android.os.Parcel;
import android.os.Parcelable;

/** 服务回调解析的结果类. */
public class Version implements Parcelable {
    public final String update;
    /**
     * VersionDialog adds a cancel button only when this equals 1. Any other value leaves the user
     * only the update button.
     */
    public final int type;
    public final String appUrl;
    public final String newVerName;
    public final String upgradePoint;//更新点描述
    public final String currentVerDesc;

    public final String appName;
    /**
     * UpdateAlertDialog stores this as the ignored MD5 when the user ticks its checkbox.
     */
    public final String newAppFileMd5;

    public Version(String update, int type, String appUrl, String newVerName,
            String upgradePoint, String currentVerDesc, String appName,
            String newAppFileMd5) {
        this.update = update;
        this.type = type;
        this.appUrl = appUrl;
        this.newVerName = newVerName;
        this.upgradePoint = upgradePoint;
        this.currentVerDesc = currentVerDesc;

        this.appName = appName;
        this.newAppFileMd5 = newAppFileMd5;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Version: \n");
        sb.append("  update = ").append(update).append("\n");
        sb.append("  type = ").append(type).append("\n");
        sb.append("  appUrl = ").append(appUrl).append("\n");
        sb.append("  newVerName = ").append(newVerName).append("\n");
        sb.append("  upgradePoint = ").append(upgradePoint).append("\n");
        sb.append("  appName = ").append(appName).append("\n");
        sb.append("  newAppFileMd5 = ").append(newAppFileMd5).append("\n");
        sb.append("  currentVerDesc = ").append(currentVerDesc).append("\n");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, because
        // Parcel values are positional. A new field must be added at the same position in both.
        dest.writeString(update);
        dest.writeInt(type);
        dest.writeString(appUrl);
        dest.writeString(newVerName);
        dest.writeString(upgradePoint);
        dest.writeString(currentVerDesc);

        dest.writeString(appName);
        dest.writeString(newAppFileMd5);
    }

    private Version(Parcel in) {
        update = in.readString();
        type = in.readInt();
        appUrl = in.readString();
        newVerName = in.readString();
        upgradePoint = in.readString();
        currentVerDesc = in.readString();

        appName = in.readString();
        newAppFileMd5 = in.readString();
    }

    /**
     * The Parcelable contract requires this; Android finds the static field by name to rebuild
     * Version objects from a Parcel.
     */
    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }

        @Override
        public Version createFromParcel(Parcel source) {
            return new Version(source);
        }
    };
}
