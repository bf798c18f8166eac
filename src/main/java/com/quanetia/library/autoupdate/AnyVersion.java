/*
 * init makes the single instance, and setURL, setParams and setCallback are set before check.
 * check runs a worker thread that asks remoteHandler for the server's answer, parses it into a
 * Version and posts it to the main thread. There deliver filters it with isNewer, gives it to the
 * callback and, if it survives, shows a VersionDialog or sends a broadcast. The checking field
 * ties each answer to the check that asked for it, so a cancelled or replaced check is dropped.
 */
package com.quanetia.library.autoupdate;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * Checks for a newer version: posts the params to the url off the main thread and reads the answer into a
 * Version. The answer's "update" is "Yes" when the server offers a version newer than the posted verCode.
 */
public class AnyVersion {

    /** Action of the broadcast sent with NotifyStyle.Broadcast; the Version is under "data". */
    public static final String ACTION = "com.quanetia.library.autoupdate.NEW_VERSION";

    private static final String PREFS = "autoupdate";
    private static final String KEY_IGNORE_MD5 = "ignore_md5";

    private static AnyVersion instance;

    private Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Downloads downloads = new Downloads();
    private String url;
    private String params;
    private Callback callback;
    /** The running check; null when none runs or it was cancelled. */
    private volatile Thread checking;

    /**
     * request does the POST on its own thread and appends the answer to sb. signal is counted down
     * in finally on success or failure, so anything waiting on the latch is released; after an
     * IOException sb is left as it was.
     */
    private final RemoteHandler remoteHandler = new SyncRemoteHandler() {
        @Override
        public void request(final String url, final StringBuilder sb, final CountDownLatch signal) {
            // params is read once when the request starts, so a later setParams does not change
            // this body.
            final String body = params;
            new Thread() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        StringBuilder answer = new StringBuilder();
                        String line;
                        while ((line = in.readLine()) != null) {
                            answer.append(line);
                        }
                        in.close();
                        conn.disconnect();
                        sb.append(answer);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        signal.countDown();
                    }
                }
            }.start();
        }
    };

    private AnyVersion() {
    }

    public static void init(Application application) {
        // Calling init again keeps the same instance but replaces the Application.
        if (instance == null) {
            instance = new AnyVersion();
        }
        instance.application = application;
    }

    public static AnyVersion getInstance() {
        // Null until init has run.
        return instance;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Starts a check (a running one is cancelled); a newer, not ignored version is told in the given style. */
    public void check(final NotifyStyle style) {
        cancelCheck();
        Thread thread = new Thread() {
            @Override
            public void run() {
                Version version = null;
                try {
                    String res = remoteHandler.request(url);
                    // A check cancelled or replaced while it waited for the server stops here and
                    // posts nothing.
                    if (checking != this) {
                        return;
                    }
                    JSONObject answer = new JSONObject(res);
                    // The opt methods give "" or 0 for missing keys instead of throwing. Only an
                    // answer that is not a JSON object fails, leaving version null.
                    version = new Version(answer.optString("update"), answer.optInt("type"),
                            answer.optString("appUrl"), answer.optString("newVerName"),
                            answer.optString("upgradePoint"), answer.optString("currentVerDesc"),
                            answer.optString("appName"), answer.optString("newAppFileMd5"));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                final Version result = version;
                final Thread self = this;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, since cancelCheck can run between the
                        // post and this runnable. checking is then cleared so the finished check
                        // no longer counts as running.
                        if (checking != self) {
                            return;
                        }
                        checking = null;
                        deliver(result, style);
                    }
                });
            }
        };
        // Set before start so that the thread's own checks find itself.
        checking = thread;
        thread.start();
    }

    /** Stops a running check: its answer is dropped. */
    public void cancelCheck() {
        Thread thread = checking;
        checking = null;
        if (thread != null) {
            // The interrupt does not end the thread by itself; its result is dropped because
            // checking no longer points to it.
            thread.interrupt();
        }
    }

    /** Keeps the md5 of the new app file to ignore, or forgets it with null. */
    public void saveIgnoreFileMd5(Context context, String md5) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (md5 == null) {
            editor.remove(KEY_IGNORE_MD5);
        } else {
            editor.putString(KEY_IGNORE_MD5, md5);
        }
        editor.apply();
    }

    public void clearIgnore() {
        saveIgnoreFileMd5(application, null);
    }

    private void deliver(Version version, NotifyStyle style) {
        // The callback gets null both when nothing usable came back and when the offered version
        // is not newer or its file is ignored.
        if (version != null && !isNewer(version)) {
            version = null;
        }
        if (callback != null) {
            callback.onResult(version);
        }
        if (version == null) {
            return;
        }
        if (style == NotifyStyle.Dialog) {
            new VersionDialog(application, version, downloads).show();
        } else {
            Intent intent = new Intent(ACTION);
            // setPackage limits the broadcast to this app's own receivers.
            intent.setPackage(application.getPackageName());
            intent.putExtra("data", version);
            application.sendBroadcast(intent);
        }
    }

    /** Newer: the server says "Yes", and its file is not the ignored one. */
    private boolean isNewer(Version version) {
        if (!"Yes".equalsIgnoreCase(version.update)) {
            return false;
        }
        String ignored = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_IGNORE_MD5, null);
        // An ignored md5 equal to the offered file's md5 hides this version. After clearIgnore,
        // ignored is null, so any version the server marks "Yes" passes.
        return version.newAppFileMd5 == null || !version.newAppFileMd5.equals(ignored);
    }
}
