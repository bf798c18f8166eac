/*
 * Tests, under Robolectric, three rules of binding a terminal: which strings
 * SystemUtils.isIPAddress accepts, which toast the bind screen shows for each bad entry, and which
 * code BaseUuControl.checkAndConnectState returns. TestSupport.seedTerminal sets the serial and
 * records that the terminal reports, and UdkHelper holds the link to it. The saved devices and the
 * current-device preference decide which terminal a control looks for.
 */
package com.quanetia.attendanceassistant.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.TestSupport;
import com.quanetia.attendanceassistant.activity.BindUuDeviceActivity;
import com.quanetia.attendanceassistant.database.UuDeviceOperate;
import com.quanetia.attendanceassistant.entity.UuDevice;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.attendanceassistant.utils.SystemUtils;
import com.quanetia.coreservice.UdkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the device manager's jobs rest on: the IP rule, the order of the bind screen's checks,
 * and how a control finds the current terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class BindRulesTest {

    @Test
    public void ipAddressIsADottedQuadOfBytes() {
        // Both ends of the byte range, 0 and 255, are accepted in every octet.
        for (String ip : new String[]{"192.168.1.201", "0.0.0.0", "255.255.255.255", "10.0.99.9"}) {
            assertTrue(ip, SystemUtils.isIPAddress(ip));
        }
        // Rejected are null and empty, an octet over 255, too few or too many parts, an empty
        // part, a trailing dot, letters and a trailing space.
        for (String ip : new String[]{null, "", "256.1.1.1", "1.2.3", "1.2.3.4.5", "1.2.3.", "a.b.c.d",
                "1.2.3.4 ", "1..3.4", "300.300.300.300", "192.168.1.2a"}) {
            assertFalse(ip, SystemUtils.isIPAddress(ip));
        }
    }

    /** Each entry fails on the first check it breaks, in the order IP, IP format, port, port range, PIN. */
    @Test
    public void bindScreenChecksInOrder() throws Exception {
        // The user record is checked at the end, to show that no failed click changed the
        // terminal's data.
        TestSupport.seedTerminal("sn,DEMO000001", "user,1,Alice,,1,1,");
        TestSupport.wifi(true);
        BindUuDeviceActivity bind = Robolectric.buildActivity(BindUuDeviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindUuDeviceActivity.class)).setup().get();
        // Rows are IP, port and PIN. Row 1 has three parts and fails the IP format check. Rows 3
        // to 5 (0, 65536, "80a") fail the port range check. Row 6 passes the port check with 65535
        // and stops at the empty PIN. Row 7 shows that a PIN of only spaces counts as missing.
        String[][] cases = {
                {"", "", ""}, {"192.168.1", "", ""}, {"192.168.1.1", "", ""}, {"192.168.1.1", "0", ""},
                {"192.168.1.1", "65536", ""}, {"192.168.1.1", "80a", ""}, {"192.168.1.1", "65535", ""},
                {"192.168.1.1", "1", "   "}};
        // toasts[i] is the message expected for cases[i].
        int[] toasts = {R.string.str_input_ip, R.string.str_error_ip, R.string.str_input_port, R.string.str_error_port,
                R.string.str_error_port, R.string.str_error_port, R.string.inputPin, R.string.inputPin};
        for (int i = 0; i < cases.length; i++) {
            ((TextView) bind.findViewById(R.id.uu_device_ip)).setText(cases[i][0]);
            ((TextView) bind.findViewById(R.id.uu_device_port)).setText(cases[i][1]);
            ((TextView) bind.findViewById(R.id.uu_user_pin)).setText(cases[i][2]);
            // Clears earlier toasts, so the latest toast comes from this click alone.
            ShadowToast.reset();
            bind.findViewById(R.id.release_bind_btn).performClick();
            assertEquals(String.valueOf(i), bind.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // No case got through, so the screen stays open and no device is saved.
        assertFalse(bind.isFinishing());
        assertTrue(UuDeviceOperate.getAllDeviceList().isEmpty());
        assertTrue(UdkHelper.dump().contains("user,1,Alice,,1,1,\n"));
    }

    /** -1 with no current terminal or none answering, -2 (and the link dropped) for another serial, else 0. */
    @Test
    public void checkAndConnectStateTellsWhichTerminalAnswers() throws Exception {
        TestSupport.seedTerminal("sn,DEMO000001");
        BaseUuControl control = new BaseUuControl(RuntimeEnvironment.getApplication());
        assertEquals(-1, control.checkAndConnectState());

        UuDevice device = new UuDevice();
        device.setDeviceSn("DEMO000001");
        device.setIpAddr("192.0.2.1");
        device.setUdkPort(4370);
        UuDeviceOperate.saveDevice(device);
        AttenAssiSharedPreferenceUtil.setDeviceSnAndName("DEMO000001");
        assertEquals(-1, control.checkAndConnectState());

        // The stand-in terminal answers on this machine.
        device.setIpAddr("127.0.0.1");
        // The right host on the wrong port still gives -1.
        device.setUdkPort(4371);
        UuDeviceOperate.saveDevice(device);
        assertEquals(-1, control.checkAndConnectState());

        device.setUdkPort(4370);
        UuDeviceOperate.saveDevice(device);
        // Host, port and serial all match, so the result is 0 and the link stays open.
        assertEquals(0, control.checkAndConnectState());
        assertTrue(UdkHelper.isConnected());
        assertTrue(control.checkAndConnect());

        device.setDeviceSn("OTHER00002");
        UuDeviceOperate.saveDevice(device);
        AttenAssiSharedPreferenceUtil.setDeviceSnAndName("OTHER00002");
        // The terminal still reports DEMO000001, so the selected serial does not match.
        assertEquals(-2, control.checkAndConnectState());
        assertFalse(UdkHelper.isConnected());
        assertFalse(control.checkAndConnect());
    }
}
