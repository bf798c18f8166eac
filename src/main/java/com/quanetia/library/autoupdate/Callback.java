package com.quanetia.library.autoupdate;

/** Told on the main thread when a check ends. */
public interface Callback {

    /** @param version the newer version offered, or null when there is none (or the check failed). */
    void onResult(Version version);
}
