package com.quanetia.android.framework.liteorm;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.quanetia.android.framework.base.BaseApplication;

/**
 * Holds the one LiteOrm instance over the app's database.
 */
public class DBHelper {

    private static final String DB_NAME = "attendance_assistant.db";
    private static DBHelper instance;

    private final Context context;
    private final LiteOrm liteOrm;

    private DBHelper(Context context) {
        this.context = context;
        this.liteOrm = new LiteOrm(context, DB_NAME);
    }

    /**
     * Opened on the application context; made again only if that context is replaced (a new
     * application instance, as under a test host).
     */
    public static synchronized DBHelper getInstance() {
        Context context = BaseApplication.getInstance().getContext();
        if (instance == null || instance.context != context) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    public LiteOrm getLiteOrm() {
        return liteOrm;
    }
}
