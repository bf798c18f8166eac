package com.quanetia.attendanceassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetia.android.framework.view.dialog.ZKCustomDialogUtils;
import com.quanetia.android.framework.view.swipemenulistview.SwipeMenuListView;
import com.quanetia.attendanceassistant.activity.BindUuDeviceActivity;
import com.quanetia.attendanceassistant.activity.MainActivity;
import com.quanetia.attendanceassistant.database.UuDeviceOperate;
import com.quanetia.attendanceassistant.entity.UuDevice;
import com.quanetia.attendanceassistant.factory.UdkFactory;
import com.quanetia.attendanceassistant.fragment.DeviceManagerFragment;
import com.quanetia.attendanceassistant.receiver.NetBroadcastReceiver;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.coreservice.UdkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;

/**
 * The device manager tab (jobs 1-7) and the network change while a terminal is connected (job 22),
 * from the app's start against the terminal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    /** The stand-in terminal answers on this machine (its default udk.ip and udk.port). */
    private static final String HERE = "127.0.0.1";
    /**
     * Serial the seeded terminal reports; the list and the header show a device as serial-IP.
     */
    private static final String SN = "DEMO000001";
    /** An address no terminal answers on (a documentation network). */
    private static final String NOWHERE = "192.0.2.1";

    private Application app;
    /**
     * This phone's id as the terminal keeps it in the last field of a user line; a user line
     * ending with it counts as bound to this phone.
     */
    private String phoneId;
    /**
     * Both set only by openDeviceTab, so they are null until a test calls it.
     */
    private ActivityController<MainActivity> controller;
    private DeviceManagerFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ZKCustomDialogUtils.dialog = null; // a static: an earlier test's dialog is not this app's
        // Read before seeding, because the seed line for user 2 embeds it.
        phoneId = UdkFactory.getUniqueIDFromBuilder();
        // Alice (password 123) is free; Bob (admin) is bound to this phone; Carol to another one.
        TestSupport.seedTerminal("sn," + SN, "param,Language,69", "user,1,Alice,123,0,1,",
                "user,2,Bob,,1,2," + phoneId, "user,3,Carol,456,0,1,another-phone");
        // Wi-Fi reported as connected; job 4 shows a tap is refused otherwise.
        TestSupport.wifi(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID carries the quotes Android puts around it; the bind screen shows it without
        // them.
        shadowOf(info).setSSID("\"Office\"");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // The bind screen prefills its IP field from this gateway, which job 1 reads back as HERE.
        dhcp.gateway = 0x0100007f; // 127.0.0.1, lowest byte first
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    // Job 1: "+" opens the bind screen; a wrong password and an unreachable address fail with their
    // message; a good entry binds on the terminal, saves the device and the tab shows it connected.
    @Test
    public void bindNewTerminal() throws Exception {
        openDeviceTab();
        // The intent is kept so the bind result can later be handed back to MainActivity under it.
        Intent intent = started(R.id.iv_adddevice);
        BindUuDeviceActivity bind = Robolectric.buildActivity(BindUuDeviceActivity.class, intent).setup().get();
        assertEquals("Office", text(bind, R.id.uu_dev_name));
        assertEquals(HERE, text(bind, R.id.uu_device_ip));

        // PIN 1 with a password the terminal does not hold: refused as a wrong user.
        fill(bind, "1", "999", HERE, "4370");
        assertEquals(app.getString(R.string.udk_wrong_user), toastAfterClick(bind.findViewById(R.id.release_bind_btn)));
        // Correct credentials at an address with no terminal: the connect fails.
        fill(bind, "1", "123", NOWHERE, "4370");
        assertEquals(app.getString(R.string.str_connect_fail), toastAfterClick(bind.findViewById(R.id.release_bind_btn)));
        // User 3 is already bound to another phone, so the bind is refused and that user's line
        // keeps the other phone's id, as checked next.
        fill(bind, "3", "456", HERE, "4370");
        assertEquals(app.getString(R.string.udk_bound_other), toastAfterClick(bind.findViewById(R.id.release_bind_btn)));
        assertTrue(UdkHelper.dump().contains("user,3,Carol,456,0,1,another-phone\n"));
        // None of the three failures closes the bind screen.
        assertFalse(bind.isFinishing());

        // User 1 is free and the password matches; the bind finishes asynchronously, so the test
        // waits for the screen to finish.
        fill(bind, "1", "123", HERE, "4370");
        bind.findViewById(R.id.release_bind_btn).performClick();
        TestSupport.waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The terminal now stores this phone's id as user 1's last field.
        assertTrue(UdkHelper.dump().contains("user,1,Alice,123,0,1," + phoneId + "\n"));
        UuDevice saved = UuDeviceOperate.getDevice(SN);
        assertEquals(HERE, saved.getIpAddr());
        assertEquals("1", saved.getBindPin());
        // User 1's flag field after the password is 0, while user 2, the admin, has 1 there; the
        // saved row mirrors it as not admin.
        assertFalse(saved.isAdmin());

        // Delivers RESULT_OK to MainActivity under the original intent, as the system does when
        // the bind screen finishes; the tab then shows the new terminal connected.
        shadowOf(controller.get()).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertHeader(SN + "-" + HERE);
        // The connected terminal moves to the header, leaving the unconnected list empty.
        assertEquals(0, list().getAdapter().getCount());
        // A connection without admin rights ends in the no-authority dialog.
        assertEquals(app.getString(R.string.str_no_authority), dialogText());
    }

    // Job 2: "Find my ID" asks the terminal which PIN this phone is bound to (the port defaults to 4370).
    @Test
    public void findMyId() throws Exception {
        // Opened with no extras, so this is the add mode with no device loaded.
        BindUuDeviceActivity bind = Robolectric.buildActivity(BindUuDeviceActivity.class,
                new Intent(app, BindUuDeviceActivity.class)).setup().get();
        // setUp bound user 2 to this phone, so the toast names PIN 2.
        assertEquals(app.getString(R.string.udk_your_pin, "2"), toastAfterClick(bind.findViewById(R.id.btn_findId)));
        // Reseeded with no user carrying this phone's id, the same button reports that no PIN is
        // found.
        TestSupport.seedTerminal("sn," + SN, "user,1,Alice,123,1,1,");
        assertEquals(app.getString(R.string.udk_no_pin), toastAfterClick(bind.findViewById(R.id.btn_findId)));
    }

    // Job 3: the swipe menu's edit opens the bind screen for the saved terminal; a bad IP is refused,
    // a good IP and port are kept and the list shows the new address.
    @Test
    public void editSavedTerminalAddress() throws Exception {
        // Saved before the tab opens so it is listed as serial-IP among the unconnected rows.
        saved(SN, HERE, "2");
        openDeviceTab();
        assertEquals(Collections.singletonList(SN + "-" + HERE), TestSupport.texts(list()));
        // Row 0, menu button 0: the edit action.
        swipeMenu(0, 0);
        Intent intent = TestSupport.nextStarted(controller.get());
        // The edit intent identifies the device only by serial under devicesn; the screen fills
        // the PIN from the saved row.
        assertEquals(SN, intent.getStringExtra("devicesn"));
        BindUuDeviceActivity edit = Robolectric.buildActivity(BindUuDeviceActivity.class, intent).setup().get();
        assertEquals(SN, text(edit, R.id.uu_dev_name));
        assertEquals("2", text(edit, R.id.uu_user_pin));

        // The last octet 300 exceeds 255, so the IP check refuses the entry.
        fill(edit, "2", "", "10.0.0.300", "4370");
        assertEquals(app.getString(R.string.str_error_ip), toastAfterClick(edit.findViewById(R.id.release_bind_btn)));
        // The result is already set when performClick returns, so saving an edit needs no wait,
        // unlike a bind.
        fill(edit, "2", "", "10.0.0.5", "5000");
        edit.findViewById(R.id.release_bind_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(5000, UuDeviceOperate.getDevice(SN).getUdkPort());

        // Hands the edit result back so the tab reloads its list with the new address.
        shadowOf(controller.get()).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertEquals(Collections.singletonList(SN + "-10.0.0.5"), TestSupport.texts(list()));
    }

    // Job 4: tapping a saved terminal connects it, refused off Wi-Fi and while another is connected.
    @Test
    public void connectSavedTerminal() throws Exception {
        // Two saved rows at the same address; only the first serial matches the terminal there.
        saved(SN, HERE, "2");
        saved("OTHER00002", HERE, "2");
        openDeviceTab();
        // With Wi-Fi off a tap only toasts the Wi-Fi warning.
        TestSupport.wifi(false);
        assertEquals(app.getString(R.string.str_wifi_unconnect), toastAfterTap(0));
        TestSupport.wifi(true);
        // The terminal answering there has another serial; then this phone is bound to another PIN there.
        assertEquals(app.getString(R.string.str_connect_fail), toastAfterTap(1));
        // Now the serial matches, but this phone is bound to user 1 while the row says PIN 2, so
        // the connect fails and leaves no open connection.
        TestSupport.seedTerminal("sn," + SN, "user,1,Alice,123,0,1," + phoneId, "user,2,Bob,,1,2,");
        assertEquals(app.getString(R.string.str_connect_fail), toastAfterTap(0));
        assertFalse(UdkHelper.isConnected());
        // Binding user 2 to this phone makes the saved PIN match.
        TestSupport.seedTerminal("sn," + SN, "user,2,Bob,,1,2," + phoneId);
        // The header name stays hidden until a connect succeeds, which is what connect() waits on.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_manager_name).getVisibility());

        connect(0);
        assertHeader(SN + "-" + HERE);
        // The connected row leaves the list; only the other serial remains.
        assertEquals(Collections.singletonList("OTHER00002-" + HERE), TestSupport.texts(list()));
        // A connect stores the serial, the admin right and the check-network flag; disconnect and
        // a network change clear them.
        assertEquals(SN, AttenAssiSharedPreferenceUtil.getDeviceSnAndName());
        assertTrue(AttenAssiSharedPreferenceUtil.getAuthority());
        assertTrue(AttenAssiSharedPreferenceUtil.getIsCheckNetwork());
        assertEquals(app.getString(R.string.str_admin_authority), dialogText());

        // Tapping a row while a terminal is connected is refused with a dialog and leaves the
        // stored serial unchanged.
        list().performItemClick(list().getChildAt(0), 0, 0);
        TestSupport.idle();
        assertEquals(app.getString(R.string.str_connected_device), dialogText());
        assertEquals(SN, AttenAssiSharedPreferenceUtil.getDeviceSnAndName());
        // The add button is refused the same way and starts no activity.
        fragment.getView().findViewById(R.id.iv_adddevice).performClick();
        assertEquals(app.getString(R.string.str_connected_device), dialogText());
        assertNull(TestSupport.nextStarted(controller.get()));
    }

    // Job 5: tapping the header and confirming disconnects; header and stored state are reset.
    @Test
    public void disconnect() throws Exception {
        saved(SN, HERE, "2");
        openDeviceTab();
        connect(0);
        // Tapping the header asks for confirmation; the dialog's right button confirms the
        // disconnect.
        fragment.getView().findViewById(R.id.tv_manager_name).performClick();
        assertEquals(app.getString(R.string.str_device_unconnect), dialogText());
        ZKCustomDialogUtils.dialog.findViewById(R.id.zk_dialog_right).performClick();
        TestSupport.idle();

        // After the disconnect the terminal returns to the unconnected list and each stored field
        // is reset.
        assertEquals(app.getString(R.string.str_unconnected), text(fragment.getView(), R.id.tv_connected));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_manager_name).getVisibility());
        assertEquals(Collections.singletonList(SN + "-" + HERE), TestSupport.texts(list()));
        assertEquals("", AttenAssiSharedPreferenceUtil.getDeviceSnAndName());
        assertFalse(AttenAssiSharedPreferenceUtil.getAuthority());
        assertFalse(AttenAssiSharedPreferenceUtil.getIsCheckNetwork());
        assertFalse(UdkHelper.isConnected());
    }

    // Job 6: the swipe menu's delete unbinds on the terminal and drops the row; an unreachable one stays.
    @Test
    public void unbindSavedTerminal() throws Exception {
        // One reachable row and one at an address where no terminal answers.
        saved(SN, HERE, "2");
        saved("OTHER00002", NOWHERE, "2");
        openDeviceTab();
        assertEquals(2, list().getAdapter().getCount());

        // The toast count is taken before the swipe so that waitFor reacts only to a new toast.
        int before = ShadowToast.shownToastCount();
        // Row 1, menu button 1: delete on the unreachable terminal.
        swipeMenu(1, 1);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        assertEquals(app.getString(R.string.udk_unbind_fail), ShadowToast.getTextOfLatestToast());
        // A failed unbind keeps the row.
        assertEquals(2, list().getAdapter().getCount());

        // Deleting the reachable row clears this phone's id from user 2's line on the terminal and
        // removes the saved row.
        swipeMenu(0, 1);
        TestSupport.waitFor(() -> list().getAdapter().getCount() == 1);
        assertEquals(Collections.singletonList("OTHER00002-" + NOWHERE), TestSupport.texts(list()));
        assertNull(UuDeviceOperate.getDevice(SN));
        assertTrue(UdkHelper.dump().contains("user,2,Bob,,1,2,\n"));
    }

    // Job 7: the title bar's right button opens the system settings.
    @Test
    public void rightButtonOpensSettings() {
        openDeviceTab();
        // The title bar's right view starts the Wi-Fi settings action in particular.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started(R.id.rly_right).getAction());
    }

    // Job 22: a network change while connected brings MainActivity back on the device page, disconnected.
    @Test
    public void networkChangeShowsTerminalDisconnected() throws Exception {
        saved(SN, HERE, "2");
        openDeviceTab();
        connect(0);
        // Leaves the device tab and pauses, so the test can see MainActivity being brought back to
        // the device page.
        controller.get().findViewById(R.id.main_tab_workbench).performClick();
        controller.pause();
        TestSupport.wifi(false);
        // Wi-Fi is now off, and this is the connectivity broadcast that NetBroadcastReceiver
        // reacts to.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();

        // While a terminal is connected, the receiver restarts MainActivity and sets
        // isFromChangeNet.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(NetBroadcastReceiver.isFromChangeNet);
        // On resume the activity consumes the flag: it clears it and turns the pager to index 1,
        // the device page.
        controller.resume();
        TestSupport.idle();

        assertFalse(NetBroadcastReceiver.isFromChangeNet);
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.main_pager)).getCurrentItem());
        assertEquals(app.getString(R.string.str_unconnected), text(fragment.getView(), R.id.tv_connected));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_manager_name).getVisibility());
        assertEquals(Collections.singletonList(SN + "-" + HERE), TestSupport.texts(list()));
        assertEquals("", AttenAssiSharedPreferenceUtil.getDeviceSnAndName());
        assertFalse(AttenAssiSharedPreferenceUtil.getAuthority());
        // A second change does nothing until a terminal is connected again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the app as the launcher does and opens the device tab. */
    private void openDeviceTab() {
        // The package's launch intent, so MainActivity starts as the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        TestSupport.idle();
        TestSupport.nextStarted(controller.get()); // the storage permission request
        controller.get().findViewById(R.id.main_tab_device).performClick();
        // The pager scrolls to the page on drawing, which the host does not do: a second on, one draw's scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the second of idling, one computeScroll applies the scroll a draw would apply.
        controller.get().findViewById(R.id.main_pager).computeScroll();
        TestSupport.idle();
        // The fragment is found by type; if none is attached, assertNotNull fails the test.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceManagerFragment) {
                fragment = (DeviceManagerFragment) f;
            }
        }
        assertNotNull(fragment);
    }

    /** Taps the saved terminal's row and waits for the connect to end. */
    private void connect(int position) throws Exception {
        // The row view, position and id are all given as the position.
        list().performItemClick(list().getChildAt(position), position, position);
        // The header name becomes visible only when a connect succeeds, so it marks the end of the
        // asynchronous connect.
        TestSupport.waitFor(() -> fragment.getView().findViewById(R.id.tv_manager_name).getVisibility() == View.VISIBLE);
        assertTrue(UdkHelper.isConnected());
    }

    private SwipeMenuListView list() {
        return (SwipeMenuListView) fragment.getView().findViewById(R.id.smlv_unconnect);
    }

    /** Drags the row left as a finger on the screen would, checks it stays open and taps its menu button. */
    private void swipeMenu(int position, int button) {
        // The row's window position turns the row-relative x values and the middle height into
        // window coordinates.
        ViewGroup row = (ViewGroup) list().getChildAt(position);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // x goes from 300 to 100 in four events 10 ms apart: a 200-pixel drag to the left that
        // opens the row's menu.
        float[] xs = {300, 250, 150, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // Dispatched through the activity, so the list handles the events as it would handle a
            // finger.
            controller.get().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], at[0] + xs[i], y, 0));
        }
        // The row keeps its content at child 0 and its menu at child 1; open means scrolled by the
        // menu's full width.
        View menu = row.getChildAt(1);
        assertTrue(menu.getWidth() > 0);
        assertEquals(menu.getWidth(), row.getScrollX());
        ((ViewGroup) menu).getChildAt(button).performClick();
        // A menu button click closes the row again.
        assertEquals(0, row.getScrollX());
    }

    /**
     * Clicks a fragment view and returns the next intent the activity started, or null when there
     * is none.
     */
    private Intent started(int viewId) {
        fragment.getView().findViewById(viewId).performClick();
        return TestSupport.nextStarted(controller.get());
    }

    /**
     * Counts toasts before tapping and waits for a newer one, so the asynchronous connect's result
     * toast is read rather than an earlier one.
     */
    private String toastAfterTap(int position) throws Exception {
        int before = ShadowToast.shownToastCount();
        list().performItemClick(list().getChildAt(position), position, position);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String toastAfterClick(View button) throws Exception {
        int before = ShadowToast.shownToastCount();
        button.performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Values pair with view ids by index: PIN, password, IP, port.
     */
    private static void fill(Activity screen, String pin, String pwd, String ip, String port) {
        String[] values = {pin, pwd, ip, port};
        int[] ids = {R.id.uu_user_pin, R.id.uu_user_pwd, R.id.uu_device_ip, R.id.uu_device_port};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) screen.findViewById(ids[i])).setText(values[i]);
        }
    }

    /**
     * A connected header shows the connected label and the device as serial-IP.
     */
    private void assertHeader(String name) {
        assertEquals(app.getString(R.string.str_connected), text(fragment.getView(), R.id.tv_connected));
        assertEquals(name, text(fragment.getView(), R.id.tv_manager_name));
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the one dialog ZKCustomDialogUtils keeps in a static; the isShowing check makes a
     * dismissed dialog fail the test.
     */
    private static String dialogText() {
        assertTrue(ZKCustomDialogUtils.dialog.isShowing());
        return text(ZKCustomDialogUtils.dialog.getWindow().getDecorView(), R.id.zk_dialog_text);
    }

    /**
     * Writes a device row directly, on port 4370 with isUuDevice set, so the tab lists it without
     * a bind.
     */
    private static UuDevice saved(String sn, String ip, String pin) {
        UuDevice device = new UuDevice();
        device.setDeviceSn(sn);
        device.setIpAddr(ip);
        device.setUdkPort(4370);
        device.setBindPin(pin);
        device.setIsUuDevice(true);
        UuDeviceOperate.saveDevice(device);
        return device;
    }
}
