package com.quanetia.library.autoupdate;

/** How a newer version is told: the update dialog, or a broadcast (AnyVersion.ACTION, the Version under "data"). */
public enum NotifyStyle {
    Dialog,
    Broadcast
}
