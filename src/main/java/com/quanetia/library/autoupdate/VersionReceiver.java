/*
 * Broadcast receiver that unpacks the Version stored under the extra key "data" and passes it to
 * onVersion, which subclasses implement.
 */
package com.quanetia.library.autoupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 有新版本时的接收器. */
public abstract class VersionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Version version = intent.getParcelableExtra("data");
        onVersion(version);
    }

    /** 自行实现何时显示新版本. */
    protected abstract void onVersion(Version version);
}
