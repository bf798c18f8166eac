/*
 * Robolectric tests for the scheduling screen opened from the workbench, for committing selected
 * shifts to a seeded terminal and for the attendance rule screen, plus the static helpers
 * ScheduleRulesTest uses. Each test calls connect(), which seeds the terminal and stores it as the
 * bound device. Local rows are then saved with shift() and dept(), and screens are opened through
 * open(), which waits for any background read the screen starts. The results are checked through
 * toasts, preference values and the terminal lines read back by terminal().
 */
package com.quanetia.attendanceassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.quanetia.android.framework.view.SettingItemArrow;
import com.quanetia.android.framework.view.SettingItemSwitch;
import com.quanetia.android.framework.view.dialog.ZKCustomDialogUtils;
import com.quanetia.attendanceassistant.activity.MainActivity;
import com.quanetia.attendanceassistant.activity.ScheduleSettingActivity;
import com.quanetia.attendanceassistant.database.ScheduleDepartmentOperate;
import com.quanetia.attendanceassistant.database.ScheduleShiftOperate;
import com.quanetia.attendanceassistant.database.UuDeviceOperate;
import com.quanetia.attendanceassistant.entity.ScheduleDepartment;
import com.quanetia.attendanceassistant.entity.ScheduleShift;
import com.quanetia.attendanceassistant.entity.UuDevice;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.coreservice.UdkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Scheduling jobs 14, 19 and 20: opening the shift list, sending shifts to the terminal, the
 * attendance rules. Its static helpers serve the other scheduling tests as well.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * The serial shared by the seed, the stored device and every locally saved row.
     */
    static final String SN = "SN1";

    @Before
    public void setUp() throws Exception {
        connect();
    }

    @Test
    public void schedulingFromWorkbenchReadsModeAndListsShiftsNewestFirst() throws Exception {
        // Saved out of id order, so the list order below comes from the ids, 3, 2, 1, and not from
        // the save order.
        shift(1, "Day", false);
        shift(3, "Late", false);
        shift(2, "Early", false);
        // A shift of terminal SN2 that must not show in the SN1 list.
        ScheduleShift other = new ScheduleShift(4, "Other", "Unset", "Unset", "09:00", "18:00", "Unset", "Unset");
        other.setDeviceSn("SN2");
        other.setIdAndDeviceSn("4-SN2");
        ScheduleShiftOperate.saveShift(other);
        TestSupport.wifi(true);
        MainActivity main = TestSupport.startMain();
        // The app starts unconnected; the terminal is connected again, as on the device tab.
        connect("param,ArrayFuction,1");
        // Row 1 of the workbench list opens the scheduling screen.
        row(main, R.id.rv_content, 1).performClick();
        Intent intent = TestSupport.nextStarted(main);
        assertEquals(ScheduleSettingActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = open(intent);
        // Opening the screen copied the terminal's ArrayFuction 1 into the preferences.
        assertEquals(1, AttenAssiSharedPreferenceUtil.getArrayFuction());
        assertEquals(Arrays.asList("Late", "Early", "Day"), rows(screen, R.id.attendance_rule_rv));
    }

    @Test
    public void sendingSelectedShiftsRenumbersThemWithTheirDepartments() throws Exception {
        shift(1, "Day", false);
        shift(3, "Mid", false);
        shift(5, "Late", false);
        // Office, Workshop and Store are held by shifts 3, 5 and 1.
        dept(1, "Office", 3);
        dept(2, "Workshop", 5);
        dept(3, "Store", 1);
        Activity screen = schedule();
        click(screen, R.id.commit_rule_btn);
        // With nothing selected the commit only prompts.
        assertEquals(str(R.string.str_choiceShiftFirst), toast());
        // In newest-first order rows 0 and 1 are Late (5) and Mid (3).
        row(screen, R.id.attendance_rule_rv, 0).findViewById(R.id.list_item_img).performClick();
        row(screen, R.id.attendance_rule_rv, 1).findViewById(R.id.list_item_img).performClick();
        click(screen, R.id.commit_rule_btn);
        await();
        assertEquals(str(R.string.str_saveSucceed), toast());
        // The sent shifts are renumbered in list order, 5 to 1 and 3 to 2, replacing the seeded
        // Day and Early.
        assertEquals(Arrays.asList("shift,1,Late,09:00,18:00,Unset,Unset,Unset,Unset",
                "shift,2,Mid,09:00,18:00,Unset,Unset,Unset,Unset"), terminal("shift,"));
        // Workshop (5) maps to 1 and Office (3) to 2, while Store's shift 1 was not selected, so
        // it is not sent.
        assertEquals(Arrays.asList("deptshift,1,2", "deptshift,2,1"), terminal("deptshift,"));
        // The seeded DefaultWorkNumber 1 is expected to be reset to 0 by the commit.
        assertEquals(Collections.singletonList("param,DefaultWorkNumber,0"), terminal("param,DefaultWorkNumber"));
        // The local ids stay 5, 3 and 1.
        assertEquals(Arrays.asList(5L, 3L, 1L), keptIds());
    }

    @Test
    public void attendanceRulesLoadFromTerminalAndSaveBack() throws Exception {
        Activity screen = schedule();
        click(screen, R.id.attendance_rule);
        Activity rule = open(TestSupport.nextStarted(screen));
        // The seed gives 10 and 5 minutes and department mode (ArrayFuction 0), and the seeded
        // DefaultWorkNumber 1 shows Early.
        assertEquals(Arrays.asList("10", "5", str(R.string.str_schduleByDepartment), "Early"), Arrays.asList(
                arrow(rule, R.id.rule_late_offset), arrow(rule, R.id.rule_early_offset),
                arrow(rule, R.id.rule_style), arrow(rule, R.id.rule_shift)));
        SettingItemSwitch saturday = (SettingItemSwitch) rule.findViewById(R.id.rule_is_saturday);
        SettingItemSwitch sunday = (SettingItemSwitch) rule.findViewById(R.id.rule_is_sunday);
        // The seeded weekend value 2 turns on Sunday only.
        assertEquals(Arrays.asList(false, true), Arrays.asList(saturday.getSwitchState(), sunday.getSwitchState()));

        // 61 is out of range, so only the message shows, and the valid 15 entered next is the
        // value that stays.
        input(rule, R.id.rule_late_offset, "61");
        assertEquals(str(R.string.str_rangeError), toast());
        input(rule, R.id.rule_late_offset, "15");
        click(rule, R.id.rule_is_saturday);
        choose(rule, R.id.rule_style, 1);
        // Position 0 is Day, which is saved below as DefaultWorkNumber 0.
        choose(rule, R.id.rule_shift, 0);
        assertEquals(Arrays.asList("15", str(R.string.str_schduleByPerson), "Day", "true"), Arrays.asList(
                arrow(rule, R.id.rule_late_offset), arrow(rule, R.id.rule_style), arrow(rule, R.id.rule_shift),
                String.valueOf(saturday.getSwitchState())));

        click(rule, R.id.right_layout);
        await();
        assertEquals(str(R.string.str_saveSucceed), toast());
        assertTrue(rule.isFinishing());
        // After the save the terminal connection is closed.
        assertFalse(UdkHelper.isConnected());
        // The regex alternation selects the five rule parameters, and the Saturday click turned
        // the weekend value from 2 into 3.
        assertEquals(Arrays.asList("param,ArrayFuction,1", "param,DefaultWorkNumber,0", "param,EarlyMinute,5",
                "param,IsSaturdayAndSundayWork,3", "param,LateMinute,15"), terminal("param,(Arr|Def|Ear|IsS|Lat)"));
    }

    /** Opens ItemSelectActivity from the rule row, picks the row at position and hands the result back. */
    private static void choose(Activity rule, int rowId, int position) throws Exception {
        click(rule, rowId);
        Intent request = TestSupport.nextStarted(rule);
        Activity select = open(request);
        row(select, R.id.item_select_list, position).performClick();
        click(select, R.id.right_layout);
        // The select screen was built on its own, so its result is handed to the rule screen by
        // hand.
        shadowOf(rule).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    // Helpers shared by the scheduling tests.

    /**
     * Seeds the terminal (later lines override) and stores it as the connected terminal with
     * authority, as a bind does.
     */
    static void connect(String... extra) throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList("sn," + SN, "param,Language,69", "param,ArrayFuction,0",
                "param,LateMinute,10", "param,EarlyMinute,5", "param,DefaultWorkNumber,1",
                "param,IsSaturdayAndSundayWork,2", "dept,1,Office", "dept,2,Workshop", "dept,3,Store",
                "user,1,Alice,,1,1,", "user,2,Bob,,0,2,", "user,3,Carol,,0,1,",
                "shift,1,Day,09:00,18:00,Unset,Unset,Unset,Unset", "shift,2,Early,07:00,11:30,12:30,16:00,Unset,Unset"));
        // Extra lines go after the defaults, which is what lets them override.
        lines.addAll(Arrays.asList(extra));
        TestSupport.seedTerminal(lines.toArray(new String[0]));
        UuDevice device = new UuDevice();
        device.setDeviceSn(SN);
        device.setIpAddr("127.0.0.1");
        // The stored port is 4370, and the person-mode commit test sets udk.port to 4371 to make
        // the commit fail.
        device.setUdkPort(4370);
        device.setUdkPwd("");
        device.setLanguage("69");
        UuDeviceOperate.saveDevice(device);
        AttenAssiSharedPreferenceUtil.setDeviceSnAndName(SN);
        AttenAssiSharedPreferenceUtil.setAuthority(true);
    }

    static ScheduleShift shift(int id, String name, boolean selected) {
        // Every helper shift has the single period 09:00–18:00, which is the content of the
        // terminal lines checked after a send.
        ScheduleShift shift = new ScheduleShift(id, name, "Unset", "Unset", "09:00", "18:00", "Unset", "Unset");
        shift.setDeviceSn(SN);
        shift.setIdAndDeviceSn(id + "-" + SN);
        shift.setmIsSelect(selected);
        ScheduleShiftOperate.saveShift(shift);
        return shift;
    }

    /** A department kept locally, held by shiftId (flagged) or free (-1). */
    static void dept(int id, String name, int shiftId) {
        ScheduleDepartment dept = new ScheduleDepartment(id, name, false, shiftId, SN);
        // Flagged exactly when a real shift id is given.
        dept.setmIsSelect(shiftId > 0);
        ScheduleDepartmentOperate.saveDepartments(Collections.singletonList(dept));
    }

    /** The ids of the shifts kept for the terminal, in list order. */
    static List<Long> keptIds() {
        List<Long> ids = new ArrayList<>();
        for (ScheduleShift s : ScheduleShiftOperate.getShifts(SN)) {
            ids.add(s.getShiftId());
        }
        return ids;
    }

    /** The scheduling screen as the workbench starts it, once its terminal read is done. */
    static Activity schedule() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), ScheduleSettingActivity.class));
    }

    /** Starts the intent's activity and waits for the background work it starts, if any. */
    static Activity open(Intent intent) throws Exception {
        // Remembered so that a dialog shown during setup can be told apart from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Waits only if setup showed a new dialog; otherwise await would watch an older dialog and
        // there is no work to wait for.
        if (ShadowDialog.getLatestDialog() != before) {
            await();
        }
        return activity;
    }

    /** Runs the looper until the wait dialog of the background work just started has closed. */
    static void await() throws Exception {
        // Takes whatever dialog is latest now, so it must be called right after the action that
        // shows the wait dialog.
        final Dialog wait = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !wait.isShowing());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the posted main-looper work so that the click's effects are visible to the caller.
        TestSupport.idle();
    }

    /** Opens the row's input dialog, types the text and confirms. */
    static void input(Activity activity, int rowId, String text) {
        click(activity, rowId);
        ((EditText) ZKCustomDialogUtils.dialog.findViewById(R.id.dialog_message)).setText(text);
        ZKCustomDialogUtils.dialog.findViewById(R.id.zk_dialog_right).performClick();
        TestSupport.idle();
    }

    /** Opens the row's time picker, sets the time and confirms. */
    static void time(Activity activity, int rowId, int hour, int minute) {
        click(activity, rowId);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the TimePicker inside the dialog's view tree with a depth-first search.
        TimePicker timePicker = find(picker.getWindow().getDecorView(), TimePicker.class);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    static String arrow(Activity activity, int id) {
        return ((SettingItemArrow) activity.findViewById(id)).getDescriptionText();
    }

    /** The list laid out, and the row at position. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // A RecyclerView binds no rows until it is measured and laid out, and 4000 px tall lets
        // every row in these tests bind; a row that is not bound would make the view holder null
        // here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> rows(Activity activity, int listId) {
        // Lays the list out first so that its rows' texts exist to be read.
        row(activity, listId, 0);
        return TestSupport.texts(activity.findViewById(listId));
    }

    /** The drawable resource a row's check icon shows. */
    static int icon(View row) {
        // The shadow reports the resource id the drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.list_item_img)).getDrawable()).getCreatedFromResId();
    }

    /** The terminal's lines matching the regex prefix; sorted, except the shifts. */
    static List<String> terminal(String prefix) {
        List<String> out = new ArrayList<>();
        for (String line : UdkHelper.dump().split("\n")) {
            // matches() anchors the prefix at the start, and it is a regex, so param,(Arr|...)
            // picks several keys.
            if (line.matches(prefix + ".*")) {
                out.add(line);
            }
        }
        // Shift lines keep the terminal's order so the renumbering order shows; the other lines
        // are sorted for stable comparison.
        if (!prefix.startsWith("shift")) {
            Collections.sort(out);
        }
        return out;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first match, or null when none is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
