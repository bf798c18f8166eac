package com.quanetia.android.framework.base;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps the running instance so that code without
 * a Context of its own (toasts, receivers, settings) can reach the application context.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The running application; set in onCreate, so null before the application has started.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }
}
