/*
 * Exercises the main screen's workbench menu, the same menu in its fragment alone, the
 * shake-to-download flow and the More tab under Robolectric. checkMenu runs the menu checks once
 * in the main activity and once in a bare FragmentActivity. It flips the stored authority and
 * installs an external app so that each item's branches are walked. The shake test registers an
 * accelerometer before the app starts, feeds it sensor events, then polls the main looper until
 * the download's toast appears. Tests that start the app grant storage permission first, so no
 * permission request gets in the way.
 */
package com.quanetia.attendanceassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanetia.attendanceassistant.activity.FormDownActivity;
import com.quanetia.attendanceassistant.activity.FunctionIntroduceActivity;
import com.quanetia.attendanceassistant.activity.MainActivity;
import com.quanetia.attendanceassistant.activity.ScheduleSettingActivity;
import com.quanetia.attendanceassistant.fragment.NewWorkbenchFragment;
import com.quanetia.attendanceassistant.fragment.WorkbenchFragment;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.attendanceassistant.view.DownloadProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The workbench tab (menu grid, shake to download), the workbench page without shake, and the
 * More tab.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {

    /**
     * Package name of the external app that menu item 2 launches once it is installed.
     */
    private static final String TIME_CUBE = "com.zktechnology.timecubeapp";

    /** Job 8: the menu grid of the workbench tab, in the Chinese locale where it has three items. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void menuGridOpensReportsScheduleOnlyWithAuthorityAndTimeCube() {
        MainActivity main = startMain();
        checkMenu(main, (RecyclerView) main.findViewById(R.id.rv_content));
    }

    /** Job 10: WorkbenchFragment, hosted in a plain FragmentActivity as a caller would, offers the same menu. */
    @Test
    public void workbenchFragmentOffersTheSameMenu() {
        // A bare FragmentActivity hosts the fragment with nothing else around it; commitNow
        // attaches it synchronously and idle runs what its views post.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new WorkbenchFragment()).commitNow();
        TestSupport.idle();
        checkMenu(host, (RecyclerView) host.findViewById(R.id.rv_content));
    }

    private void checkMenu(FragmentActivity activity, RecyclerView menu) {
        // Three items: reports, schedule and the external app; item 1 starts dimmed while
        // authority is not set.
        assertEquals(3, menu.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(menu, 1).findViewById(R.id.view_trans).getVisibility());
        item(menu, 0).performClick();
        assertEquals(FormDownActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        item(menu, 1).performClick();
        // Without authority, the dimmed schedule item starts nothing.
        assertNull(TestSupport.nextStarted(activity));

        AttenAssiSharedPreferenceUtil.setAuthority(true);
        // The adapter applies authority when it binds, so it is rebound and the looper drained
        // before the overlay is checked.
        menu.getAdapter().notifyDataSetChanged();
        TestSupport.idle();
        assertEquals(View.GONE, item(menu, 1).findViewById(R.id.view_trans).getVisibility());
        item(menu, 1).performClick();
        assertEquals(ScheduleSettingActivity.class.getName(),
                TestSupport.nextStarted(activity).getComponent().getClassName());

        // Time cube: its download page while the app is missing, the app itself once installed.
        item(menu, 2).performClick();
        // With the package absent, the item opens a web page instead of an app.
        Intent web = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.pgyer.com/GyLE", web.getDataString());
        // Both a launcher activity and an installed package are registered under the name, so
        // whichever lookup the app does finds it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(TIME_CUBE);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher,
                ShadowResolveInfo.newResolveInfo("Time Cube", TIME_CUBE, TIME_CUBE + ".Main"));
        PackageInfo info = new PackageInfo();
        info.packageName = TIME_CUBE;
        shadowOf(activity.getPackageManager()).installPackage(info);
        item(menu, 2).performClick();
        assertEquals(TIME_CUBE, TestSupport.nextStarted(activity).getComponent().getPackageName());
    }

    /** Job 8: the workbench page, kept alive in the pager, shows the stored authority again when selected. */
    @Test
    public void menuDimmingFollowsAuthorityWhenTheWorkbenchTabIsShownAgain() {
        MainActivity main = startMain();
        // The page stays alive in the pager, so this view reference is still the one shown after
        // switching back.
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.rv_content);
        main.findViewById(R.id.main_tab_device).performClick();
        // Authority changes while another tab is shown; the menu is expected to pick it up when
        // the workbench tab is selected again.
        AttenAssiSharedPreferenceUtil.setAuthority(true);
        main.findViewById(R.id.main_tab_workbench).performClick();
        TestSupport.idle();
        assertEquals(View.GONE, item(menu, 1).findViewById(R.id.view_trans).getVisibility());
    }

    /** Starts the app with storage granted, so that no permission request is pending. */
    private static MainActivity startMain() {
        // Granting before start means the activity finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return TestSupport.startMain();
    }

    private static View item(RecyclerView menu, int position) {
        // A position that was never laid out would give a null holder and fail here with an
        // exception rather than an assertion.
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Job 9: a shake over the threshold starts the download with sound and vibration, a second
     * within 800 ms does nothing, and success opens the report screen.
     */
    @Test
    public void shakeDownloadsTheMonthAndOpensReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before startMain, so the workbench page finds it and
        // registers exactly one listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The terminal is prepared with this month's records, so the download has data to fetch
        // and ends in success.
        ReportTest.prepareTerminal(true, ReportTest.thisMonthRecords());
        MainActivity main = startMain();
        // The start forgets the current terminal; connecting again stores it as current.
        AttenAssiSharedPreferenceUtil.setDeviceSnAndName(ReportTest.SN);
        AttenAssiSharedPreferenceUtil.setAuthority(true);
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // This reading stays under the shake threshold, so no dialog appears.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{3, 9.8f, 12}).setTimestamp(1).build());
        assertNull(ShadowDialog.getLatestDialog());

        // This stronger reading counts as a shake: a progress dialog, a 500 ms vibration and the
        // shake sound follow.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{16, 9.8f, 0}).setTimestamp(2).build());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog);
        assertTrue(progress.isShowing());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof NewWorkbenchFragment) {
                // The sound pool is read from the fragment's mSoundPool field by reflection to
                // check which sound played.
                SoundPool sound = ReflectionHelpers.getField(page, "mSoundPool");
                assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.shake));
            }
        }

        // A further strong reading during the download leaves the count of shown dialogs at one.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{0, 20, 0}).setTimestamp(3).build());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The download finishes on another thread; waitFor drains the looper until its success
        // toast shows, after which the dialog is closed and reports open.
        TestSupport.waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertEquals(FormDownActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
    }

    /** Job 21: the More tab shows the version, opens the feature introduction and, in Chinese, the support dialog. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void moreTabShowsVersionIntroductionAndSupport() {
        MainActivity main = startMain();
        main.findViewById(R.id.main_tab_more).performClick();
        TestSupport.idle();
        // texts includes tv_version itself if it is a TextView, so the check passes whether the
        // version sits in it or in a child.
        assertTrue(TestSupport.texts(main.findViewById(R.id.tv_version)).contains("1.0"));

        main.findViewById(R.id.rly_function_introduction).performClick();
        Intent intro = TestSupport.nextStarted(main);
        assertEquals(FunctionIntroduceActivity.class.getName(), intro.getComponent().getClassName());
        // The introduction is built from the recorded intent, since Robolectric only records
        // started activities and does not run them.
        FunctionIntroduceActivity page = Robolectric.buildActivity(FunctionIntroduceActivity.class, intro).setup().get();
        assertTrue(TestSupport.texts(page.getWindow().getDecorView()).contains("Feature Introduction"));

        View support = main.findViewById(R.id.rly_function_support);
        // The support row is shown in the zh-rCN configuration this test runs in.
        assertEquals(View.VISIBLE, support.getVisibility());
        support.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("Technical support"));
        // The dialog's back button dismisses it.
        dialog.findViewById(R.id.dialog_back).performClick();
        assertFalse(dialog.isShowing());
    }
}
