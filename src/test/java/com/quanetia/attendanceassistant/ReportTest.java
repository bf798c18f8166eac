/*
 * Robolectric tests of FormDownActivity, the report screen. Each test seeds the terminal and saves
 * a device through prepareTerminal, opens the screen, presses a download button and waits for the
 * result toast. It then reads the produced .xls with jxl, or reads the screen's report list. A
 * download writes one folder named by its time under FileUtil.getFileExcelDir(), holding
 * AttRecord_begin_end.xls, and puts the raw terminal files in the data directory. The udk.latency
 * property, set only by the stop test, is cleared after every test so later tests run without the
 * delay.
 */
package com.quanetia.attendanceassistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.quanetia.android.framework.async.thread.AsyncTaskEmulate;
import com.quanetia.android.framework.view.DatePicker.WheelView;
import com.quanetia.attendanceassistant.activity.FormDownActivity;
import com.quanetia.attendanceassistant.database.UuDeviceOperate;
import com.quanetia.attendanceassistant.entity.UuDevice;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.attendanceassistant.utils.FileUtil;
import com.quanetia.attendanceassistant.utils.TimeUtil;
import com.quanetia.attendanceassistant.view.AppSelectDialog;
import com.quanetia.attendanceassistant.view.DatePickerDialog;
import com.quanetia.attendanceassistant.view.DownloadProgressDialog;
import com.quanetia.attendanceassistant.view.SwipeDragLayout;
import com.quanetia.coreservice.UdkHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Reports: this month's download and its errors, the stop button, a date range, the report list,
 * and the rules of FormDownControl the downloads rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Serial shared by the seeded terminal and the saved device; the error test saves another
     * serial to cause a mismatch.
     */
    static final String SN = "DEMO000001";

    @After
    public void tearDown() {
        // Runs even when the stop test fails partway.
        System.clearProperty("udk.latency");
    }

    /**
     * Seeds the terminal (one department, two people, the given records), saves it as the bound,
     * current device as a bind does, with or without admin rights, on Wi-Fi, templates in place.
     */
    static void prepareTerminal(boolean admin, String... records) throws IOException {
        // One department and two users, the first with its flag after the password set to 1, plus
        // a late-minute parameter; the given records follow these lines.
        List<String> lines = new ArrayList<>(Arrays.asList("sn," + SN, "param,Language,69", "param,LateMinute,10",
                "dept,1,Office", "user,1,Alice,123,1,1,", "user,2,Bob,,0,1,"));
        lines.addAll(Arrays.asList(records));
        TestSupport.seedTerminal(lines.toArray(new String[0]));
        // Saved with PIN 1 and stored as the current device, so the report screen downloads from
        // it.
        saveDevice(SN, "127.0.0.1", "69");
        AttenAssiSharedPreferenceUtil.setAuthority(admin);
        TestSupport.wifi(true);
        // Places the templates the report is filled from; deleting one gives the file-creation
        // error.
        FileUtil.initExcelFiles(RuntimeEnvironment.getApplication());
    }

    private static void saveDevice(String sn, String ip, String language) {
        UuDevice device = new UuDevice();
        device.setDeviceSn(sn);
        device.setIpAddr(ip);
        device.setUdkPort(4370);
        device.setUdkPwd("");
        device.setLanguage(language);
        device.setBindPin("1");
        device.setIsUuDevice(true);
        UuDeviceOperate.saveDevice(device);
        AttenAssiSharedPreferenceUtil.setDeviceSnAndName(sn);
    }

    /** Three records of this month, the last one today, in time order even on the 1st. */
    static String[] thisMonthRecords() {
        // Day 1 comes first and today last; on the 1st both dates are equal and the times
        // 08:55:12, 17:30:00 and 18:02:05 still ascend.
        return new String[]{"record,1," + day(1) + " 08:55:12", "record,2," + day(1) + " 17:30:00",
                "record,1," + day(0) + " 18:02:05"};
    }

    /** yyyy-MM-dd of the given day of this month; 0 is today. */
    private static String day(int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // Only a positive argument sets the day, so year and month stay current; day(1) is always
        // this month's first.
        if (dayOfMonth > 0) {
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    private static FormDownActivity openReports() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormDownActivity.class);
        // setup runs create, start and resume; idling lets the list load finish.
        FormDownActivity screen = Robolectric.buildActivity(FormDownActivity.class, intent).setup().get();
        TestSupport.idle();
        return screen;
    }

    private static void awaitToast(final String text) throws Exception {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ExpandableListView list(FormDownActivity screen) {
        return (ExpandableListView) screen.findViewById(R.id.form_down_list);
    }

    /** "pin name time" of each filled row below the header of the report's first sheet. */
    private static List<String> reportRows(File report) throws Exception {
        // Only the first sheet is read. Row 0 is the header, rows with an empty first cell are
        // skipped, and columns 0, 1 and 3 give PIN, name and time.
        Sheet sheet = Workbook.getWorkbook(report).getSheet(0);
        List<String> rows = new ArrayList<>();
        for (int r = 1; r < sheet.getRows(); r++) {
            if (sheet.getCell(0, r).getContents().length() > 0) {
                rows.add(sheet.getCell(0, r).getContents() + " " + sheet.getCell(1, r).getContents() + " "
                        + sheet.getCell(3, r).getContents());
            }
        }
        return rows;
    }

    private static File onlyReportFolder() {
        // Asserts that exactly one folder exists, so each download test expects a single folder.
        File[] folders = new File(FileUtil.getFileExcelDir()).listFiles();
        assertEquals(1, folders.length);
        return folders[0];
    }

    /** Job 11: this month's report, from the progress dialog to the list. */
    @Test
    public void monthDownloadMakesReportInNewFolderAndListsIt() throws Exception {
        prepareTerminal(true, thisMonthRecords());
        FormDownActivity screen = openReports();
        assertEquals(0, list(screen).getExpandableListAdapter().getGroupCount());

        screen.findViewById(R.id.form_down_month).performClick();
        // The click shows a DownloadProgressDialog at once.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog);
        assertTrue(progress.isShowing());
        awaitToast("Download complete");
        assertFalse(progress.isShowing());

        File folder = onlyReportFolder();
        // parse throws if the folder name does not follow TimeUtil's detail format.
        TimeUtil.DateTimeDetailFormatter.parse(folder.getName()); // a new folder named by the time
        // Begin and end in yyyyMMdd, with the dashes removed from day(1) and day(0) and the two
        // joined by an underscore.
        String range = day(1).replace("-", "") + "_" + day(0).replace("-", "");
        File report = new File(folder, "AttRecord_" + range + ".xls");
        assertEquals(Arrays.asList("1 Alice " + day(1) + " 08:55:12", "2 Bob " + day(1) + " 17:30:00",
                "1 Alice " + day(0) + " 18:02:05"), reportRows(report));
        // The terminal's user file is kept in the data directory as well.
        assertTrue(new File(FileUtil.getExcelDir(null) + "/data/" + UdkHelper.FILE_USER).isFile());

        // Idling lets the list refresh that follows the download run on the main thread.
        TestSupport.idle();
        assertEquals(1, list(screen).getExpandableListAdapter().getGroupCount());
        // The group row shows the folder name's first ten characters, its yyyy-MM-dd part.
        assertTrue(TestSupport.texts(list(screen)).contains(folder.getName().substring(0, 10)));
    }

    /** Job 11's errors and FormDownControl's mapping of every result code to its toast. */
    /** The download's progress reaches the dial on the UI thread. */
    @Test
    public void downloadProgressIsHandedOnOnTheUiThread() throws Exception {
        // Slot 0 records whether the progress callback ran on the main looper; slot 1 records that
        // the result arrived.
        final boolean[] onUi = new boolean[2];
        // The background step reports 5 once and returns 0; the test checks which thread
        // AsyncTaskEmulate delivers that progress on.
        AsyncTaskEmulate.startAsyncTask(() -> null, listener -> {
            listener.onProgressChanged(5);
            return 0;
        }, percent -> onUi[0] = Looper.myLooper() == Looper.getMainLooper(), result -> onUi[1] = true);
        TestSupport.waitFor(() -> onUi[1]);
        assertTrue(onUi[0]);
    }

    @Test
    public void everyDownloadErrorEndsInItsOwnToast() throws Exception {
        // Each step breaks one condition and runs a fresh month download through expectToast:
        // Wi-Fi, admin right, template, data, address, serial, then language.
        prepareTerminal(true, thisMonthRecords());
        TestSupport.wifi(false);
        expectToast("Wi-Fi is not connected");
        TestSupport.wifi(true);
        AttenAssiSharedPreferenceUtil.setAuthority(false);
        expectToast("Download failed: administrator rights are required");
        AttenAssiSharedPreferenceUtil.setAuthority(true);
        // Deleting the English record template makes creating the report file fail.
        File template = new File(FileUtil.getSDPath() + "/ZK/excel/template/en/SSRAttRecordS.xls");
        assertTrue(template.delete());
        expectToast("Failed to create the report file");
        // Reseeded with one record from 2001, so this month has no attendance data.
        prepareTerminal(true, "record,1,2001-01-05 08:00:00");
        expectToast("No attendance data in the selected period");
        saveDevice(SN, "127.0.0.2", "69"); // an address the terminal does not answer at
        expectToast("Failed to connect to the device");
        saveDevice("ANOTHER01", "127.0.0.1", "69"); // the terminal answering there has another serial
        expectToast("Download failed");
        saveDevice(SN, "127.0.0.1", "English"); // a language that is no number ends the task with no result
        expectToast("Unknown error");
        // No failed attempt leaves a report, so any folder made along the way is empty.
        for (File folder : new File(FileUtil.getFileExcelDir()).listFiles()) {
            assertEquals(0, folder.list().length);
        }
    }

    private void expectToast(String text) throws Exception {
        // A fresh screen for each attempt, so the group count reflects only this attempt.
        FormDownActivity screen = openReports();
        screen.findViewById(R.id.form_down_month).performClick();
        awaitToast(text);
        // After an error the progress dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list(screen).getExpandableListAdapter().getGroupCount());
    }

    /** Job 11's stop button, and the rule that a restart is refused for 3 s after a stop. */
    @Test
    public void stopEndsTheDownloadAndARestartWaitsThreeSeconds() throws Exception {
        prepareTerminal(true, thisMonthRecords());
        // A latency of 300 keeps the download running long enough for stop to interrupt it.
        System.setProperty("udk.latency", "300");
        FormDownActivity screen = openReports();
        long start = System.currentTimeMillis();
        screen.findViewById(R.id.form_down_month).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Stop is clicked right after the start.
        progress.findViewById(R.id.download_progress_stop).performClick();
        long stop = System.currentTimeMillis();
        // A stopped download reports a failure and closes its dialog.
        awaitToast("Download failed");
        assertFalse(progress.isShowing());

        // Sleeps until 900 ms after the start, inside the 3 s after stop. For example, with stop
        // at start+20 ms, about 2.1 s of refusal remain.
        Thread.sleep(Math.max(0, start + 900 - System.currentTimeMillis()));
        screen.findViewById(R.id.form_down_month).performClick();
        // Refused with a toast and no new dialog: the latest dialog is still the stopped one.
        assertEquals("The download is being stopped. Please try again in a moment.", ShadowToast.getTextOfLatestToast());
        assertSame(progress, ShadowDialog.getLatestDialog());

        System.clearProperty("udk.latency");
        // Waits until 3.1 s after the stop, just past the refusal window.
        Thread.sleep(Math.max(0, stop + 3100 - System.currentTimeMillis()));
        screen.findViewById(R.id.form_down_month).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitToast("Download complete");
        // Only the successful run made a folder, so the list has one group.
        assertEquals(1, list(screen).getExpandableListAdapter().getGroupCount());
    }

    /** Rule: the attendance log is fetched in 102400-byte blocks at growing offsets until its end. */
    @Test
    public void bigAttendanceLogArrivesWholeInBlocks() throws Exception {
        List<String> records = new ArrayList<>();
        StringBuilder attlog = new StringBuilder();
        for (int i = 0; i < 10000; i++) {
            // Times one second apart from 00:00:00 on day 1, PINs alternating 1 and 2. For
            // example, i=3725 gives 01:02:05 for PIN 2.
            String time = day(1) + String.format(" %02d:%02d:%02d", i / 3600, i / 60 % 60, i % 60);
            records.add("record," + (1 + i % 2) + "," + time);
            // attlog holds the pin,time lines the data file must match byte for byte.
            attlog.append(1 + i % 2).append(',').append(time).append('\n');
        }
        // Each line is a one-digit PIN, a comma, a 19-character time and a newline, 22 bytes. That
        // makes 220000 bytes, more than two 102400-byte blocks, so at least three fetches.
        assertTrue(attlog.length() > 2 * 102400);
        prepareTerminal(true, records.toArray(new String[0]));
        openReports().findViewById(R.id.form_down_month).performClick();
        awaitToast("Download complete");
        File data = new File(FileUtil.getExcelDir(null) + "/data/" + UdkHelper.FILE_ATTLOG);
        // Compared as UTF-8 bytes, so a block boundary that drops or repeats bytes fails the test.
        assertArrayEquals(attlog.toString().getBytes("UTF-8"), Files.readAllBytes(data.toPath()));
        File[] reports = onlyReportFolder().listFiles();
        // All 10000 records reach the folder's report.
        assertEquals(10000, reportRows(reports[0]).size());
    }

    /** Job 12: a date range through DatePickerDialog; a begin after the end is refused. */
    @Test
    public void dateRangeDownloadThroughThePicker() throws Exception {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Last year's month as yyyy-MM; records on its days 1 to 3, plus one today.
        String month = new SimpleDateFormat("yyyy-MM").format(lastYear.getTime());
        prepareTerminal(true, "record,1," + month + "-01 08:00:00", "record,2," + month + "-02 17:00:00",
                "record,1," + month + "-03 08:00:00", "record,2," + day(0) + " 08:00:00");
        FormDownActivity screen = openReports();
        screen.findViewById(R.id.form_down_range).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DatePickerDialog);

        // The begin panel goes back a year and its day wheel to index 2; the end panel goes back a
        // year and its day wheel to index 1. The begin is then a day after the end.
        picker.findViewById(R.id.request_choose_begin_date_layout).performClick();
        turn(picker, R.id.begin_date_layout, R.id.request_begin_date_wheelview, -1);
        turn(picker, R.id.begin_date_layout, R.id.request_begin_minute_wheelview, 2);
        picker.findViewById(R.id.request_choose_end_date_layout).performClick();
        turn(picker, R.id.end_date_layout, R.id.request_begin_date_wheelview, -1);
        turn(picker, R.id.end_date_layout, R.id.request_begin_minute_wheelview, 1);
        picker.findViewById(R.id.dialog_button_right).performClick();
        // Refused with a toast while the picker stays open.
        assertEquals("The end date must be later than the start date", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());

        picker.findViewById(R.id.request_choose_begin_date_layout).performClick();
        // The begin day goes to index 0, the 1st, giving the range from the 1st to the 2nd.
        turn(picker, R.id.begin_date_layout, R.id.request_begin_minute_wheelview, 0);
        picker.findViewById(R.id.dialog_button_right).performClick();
        assertFalse(picker.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
        awaitToast("Download complete");
        String range = month.replace("-", "");
        // The record on the 3rd and today's record fall outside the range, so only the first two
        // rows remain.
        File report = new File(onlyReportFolder(), "AttRecord_" + range + "01_" + range + "02.xls");
        assertEquals(Arrays.asList("1 Alice " + month + "-01 08:00:00", "2 Bob " + month + "-02 17:00:00"),
                reportRows(report));
    }

    /**
     * Taps a wheel of the picker's begin or end panel: the year wheel by a step (-1 = a year
     * back), the day wheel to the given index.
     */
    private static void turn(Dialog picker, int panel, int wheelId, int value) {
        TestSupport.idle();
        WheelView wheel = (WheelView) picker.findViewById(panel).findViewById(wheelId);
        // For the year wheel the value is already a step count; for the day wheel the steps run
        // from the current item to the target index.
        int steps = wheelId == R.id.request_begin_date_wheelview ? value : value - wheel.getCurrentItem();
        // Taps off-centre by one fifth of the wheel's height per step. For example, a 500 px wheel
        // with steps -1 is tapped at y=150.
        float y = wheel.getHeight() / 2f + steps * wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart with no move form a tap, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /**
     * Job 13: the report list: expand a folder, preview (no office app, then through
     * AppSelectDialog), print and e-mail through the FileProvider, delete a file, delete a folder.
     */
    @Test
    public void reportListPreviewsSharesAndDeletes() throws Exception {
        // Named in the download's folder time format; the group row shows it as a date and HH:mm.
        File folder = new File(FileUtil.getFileExcelDir(), "2024-05-31 17_45_09");
        assertTrue(folder.mkdirs());
        File kept = new File(folder, "AttRecord_20240501_20240531.xls");
        File dropped = new File(folder, "AttRecord_20240501_20240510.xls");
        // One-byte contents, since only the file names matter here.
        Files.write(kept.toPath(), new byte[]{1});
        Files.write(dropped.toPath(), new byte[]{2});
        FormDownActivity screen = openReports();
        ExpandableListView list = list(screen);
        assertEquals(Arrays.asList("2024-05-31", "17:45"), TestSupport.texts(list.getChildAt(0)).subList(0, 2));

        ((SwipeDragLayout) list.getChildAt(0).findViewById(R.id.sdl_operate)).performClick();
        TestSupport.idle();
        assertTrue(list.isGroupExpanded(0));
        View row = childRow(list, kept.getName());
        // No activity handles the Excel view intent yet, so the preview only toasts.
        row.findViewById(R.id.report_name).performClick();
        assertEquals("No app that can open Excel files is installed", ShadowToast.getTextOfLatestToast());

        // Registers one activity for viewing application/vnd.ms-excel; the chooser then lists
        // exactly that one.
        Intent excel = new Intent(Intent.ACTION_VIEW).setType("application/vnd.ms-excel");
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(excel,
                ShadowResolveInfo.newResolveInfo("Sheets", "com.example.sheets", "com.example.sheets.Open"));
        row.findViewById(R.id.report_name).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof AppSelectDialog);
        RecyclerView apps = (RecyclerView) chooser.findViewById(R.id.app_select_list);
        TestSupport.idle();
        assertEquals(1, apps.getAdapter().getItemCount());
        apps.getChildAt(0).findViewById(R.id.ll_appitem).performClick();
        Intent view = TestSupport.nextStarted(screen);
        assertEquals("com.example.sheets.Open", view.getComponent().getClassName());
        // The view intent carries a content URI from the app's FileProvider rather than a file
        // path.
        assertProvided(kept, view.getData());

        row.findViewById(R.id.report_print).performClick();
        // Print and share each start a chooser; the actual intent travels as its EXTRA_INTENT.
        Intent print = TestSupport.nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, print.getAction());
        assertProvided(kept, (Uri) print.getParcelableExtra(Intent.EXTRA_STREAM));
        row.findViewById(R.id.report_share).performClick();
        Intent mail = TestSupport.nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(kept.getName(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertProvided(kept, (Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM));

        View other = childRow(list, dropped.getName());
        // Delete does nothing while the row is closed; only after swiping the row open does it
        // remove the file.
        other.findViewById(R.id.report_delete).performClick();
        assertTrue(dropped.exists());
        swipeOpen(other.findViewById(R.id.sdl_report_view));
        other.findViewById(R.id.report_delete).performClick();
        assertFalse(dropped.exists());
        assertTrue(kept.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        TestSupport.idle();
        // Deleting the folder removes the directory with its remaining file, and the empty view
        // appears.
        swipeOpen(list.getChildAt(0).findViewById(R.id.sdl_operate));
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        assertFalse(folder.exists());
        TestSupport.idle();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.form_down_empty).getVisibility());
    }

    /**
     * Searches the visible children by their texts and fails the test when the name is not shown.
     */
    private static View childRow(ExpandableListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void assertProvided(File file, Uri uri) {
        assertEquals("content", uri.getScheme());
        assertEquals("com.quanetia.attendanceassistant.provider", uri.getAuthority());
        // The path ends in folder/file, so the provider URI keeps the report's parent directory
        // and name.
        assertTrue(uri.getPath().endsWith(file.getParentFile().getName() + "/" + file.getName()));
    }

    /** Drags the row's content from its right edge to the left, as a finger would. */
    private static void swipeOpen(View layout) {
        // Drags from 5 px inside the right edge to x=5, in ten moves of a tenth of the start x
        // each, 10 ms apart, then releases.
        float y = layout.getHeight() / 2f;
        float x = layout.getWidth() - 5;
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, 5, y, 0));
        TestSupport.idle();
        assertTrue(((SwipeDragLayout) layout).isOpen());
    }
}
