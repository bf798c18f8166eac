/*
 * Tests the update library against a local UpdateServer. Each test starts a fresh server offering
 * code 5, named "2.0", with release notes. setUp points ZKMobilUpdate at it and installs a
 * Callback that appends every result to results, and tearDown cancels any check and stops the
 * server. The update() helper runs one dialog-style check and waits for the Callback. It tells
 * whether a dialog appeared by comparing ShadowDialog's list of shown dialogs before and after.
 */
package com.quanetia.library.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.TextView;

import com.quanetia.attendanceassistant.TestSupport;
import com.quanetia.library.autoupdate.server.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The update library, as the README's example runs it: the stand-in server offers code 5, "2.0", and the app
 * (code 1) checks it through ZKMobilUpdate.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private Application app;
    private UpdateServer server;
    /** What the Callback was told, one entry per ended check. */
    private final List<Version> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new UpdateServer(0, 5, "2.0", 1, "Faster reports.");
        ZKMobilUpdate.initUpdate(app, server.getUrl(), "my-app-key");
        // A check that shows no dialog reports null, as results.get(1) and results.get(3) show.
        ZKMobilUpdate.setCallback(new Callback() {
            @Override
            public void onResult(Version version) {
                results.add(version);
            }
        });
    }

    @After
    public void tearDown() {
        // Cancels before stopping the server, so that no check is left running against it.
        ZKMobilUpdate.cancelUpdate();
        server.stop();
    }

    @Test
    public void newerVersionShowsDialogThatDownloadsOrIsIgnored() throws Exception {
        // Code 5 is newer than the app's, so this check shows a dialog and reports version "2.0".
        Dialog dialog = update();
        assertNotNull(dialog);
        assertEquals("2.0", results.get(0).newVerName);
        String content = ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString();
        assertTrue(content, content.contains("2.0") && content.contains("Faster reports."));
        List<String> texts = TestSupport.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ignore this version", "Later", "Update now")));

        // With the ignore box ticked, "Update now" still closes the dialog and queues a download.
        // The next check then shows nothing.
        dialog.findViewById(R.id.umeng_update_id_check).performClick();
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        assertFalse(dialog.isShowing());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        // The one request points at the server's download path for the 2.0 APK.
        assertEquals(1, downloads.getRequestCount());
        Cursor request = manager.query(new DownloadManager.Query());
        assertTrue(request.moveToFirst());
        assertEquals(server.getUrl() + "download/app-2.0.apk",
                request.getString(request.getColumnIndex(DownloadManager.COLUMN_URI)));

        // Ignored (by its md5) until clearIgnore; "Later" closes without a download.
        assertNull(update());
        // The ignored check still ends with a call to the Callback, and passes null.
        assertNull(results.get(1));
        ZKMobilUpdate.clearIgnore();
        dialog = update();
        assertNotNull(dialog);
        // The cancel button is "Later". The request count stays 1, so no second download starts.
        dialog.findViewById(R.id.umeng_update_id_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, downloads.getRequestCount());

        // A server offering the app's own code shows nothing.
        UpdateServer same = new UpdateServer(0, 1, "1.0", 1, "Nothing new.");
        try {
            // initUpdate can be called again to point the library at another server. The finally
            // block stops that server even if an assertion fails.
            ZKMobilUpdate.initUpdate(app, same.getUrl(), "my-app-key");
            assertNull(update());
            // The four results are version, null, version and null, one for each check in this
            // test.
            assertEquals(4, results.size());
            assertNull(results.get(3));
        } finally {
            same.stop();
        }
    }

    @Test
    public void cancelStopsACheckAndBroadcastStyleReachesAVersionReceiver() throws Exception {
        // Cancelling right after starting must stop the check before it ends. For 1.5 s the main
        // looper runs every 10 ms, to let any late result arrive.
        ZKMobilUpdate.update();
        ZKMobilUpdate.cancelUpdate();
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            TestSupport.idle();
            Thread.sleep(10);
        }
        assertTrue(results.isEmpty());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        final List<Version> received = new ArrayList<>();
        app.registerReceiver(new VersionReceiver() {
            @Override
            protected void onVersion(Version version) {
                received.add(version);
            }
        }, new IntentFilter(AnyVersion.ACTION));
        // In the Broadcast style the result comes as an AnyVersion.ACTION broadcast to a
        // VersionReceiver. It carries the download URL and the file's md5, and no dialog is shown.
        // The Callback is still called once, so results.size() is 1.
        AnyVersion.getInstance().check(NotifyStyle.Broadcast);
        TestSupport.waitFor(() -> !received.isEmpty());
        Version version = received.get(0);
        assertEquals("2.0", version.newVerName);
        assertEquals(server.getUrl() + "download/app-2.0.apk", version.appUrl);
        assertEquals(server.getAppFileMd5(), version.newAppFileMd5);
        assertEquals(1, results.size());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** Runs one check in the dialog style until the Callback tells its end; returns the dialog it showed, or null. */
    private Dialog update() throws Exception {
        // Counts taken before the check; the wait ends only when the Callback adds a new entry.
        final int checks = results.size();
        int shown = ShadowDialog.getShownDialogs().size();
        ZKMobilUpdate.update();
        TestSupport.waitFor(() -> results.size() > checks);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        if (dialogs.size() == shown) {
            return null;
        }
        // The newest shown dialog is the one this check opened.
        Dialog dialog = dialogs.get(dialogs.size() - 1);
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
