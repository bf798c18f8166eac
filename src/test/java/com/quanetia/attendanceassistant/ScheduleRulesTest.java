/*
 * Robolectric tests that check the scheduling rules against a seeded terminal and the local store.
 * The rules covered are shift time validation, new shift id allocation up to the cap, a
 * person-mode commit, keep-select merges on reload, weekend bits, parameter decoding and Chinese
 * character counting. Each test starts from connect(), which reseeds the terminal and stores it as
 * the connected device. The helpers from ScheduleTest open screens, click, wait for the background
 * work and read the terminal's lines back. The local helpers below save shifts and persons tied to
 * SN before a screen reads them.
 */
package com.quanetia.attendanceassistant;

import static com.quanetia.attendanceassistant.ScheduleTest.SN;
import static com.quanetia.attendanceassistant.ScheduleTest.await;
import static com.quanetia.attendanceassistant.ScheduleTest.click;
import static com.quanetia.attendanceassistant.ScheduleTest.connect;
import static com.quanetia.attendanceassistant.ScheduleTest.open;
import static com.quanetia.attendanceassistant.ScheduleTest.row;
import static com.quanetia.attendanceassistant.ScheduleTest.schedule;
import static com.quanetia.attendanceassistant.ScheduleTest.shift;
import static com.quanetia.attendanceassistant.ScheduleTest.str;
import static com.quanetia.attendanceassistant.ScheduleTest.terminal;
import static com.quanetia.attendanceassistant.ScheduleTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.quanetia.attendanceassistant.activity.AddShiftActivity;
import com.quanetia.attendanceassistant.activity.AttRuleActivity;
import com.quanetia.attendanceassistant.activity.DepartmentChoiceActivity;
import com.quanetia.attendanceassistant.activity.PersonChoiceActivity;
import com.quanetia.attendanceassistant.database.ScheduleDepartmentOperate;
import com.quanetia.attendanceassistant.database.SchedulePersonOperate;
import com.quanetia.attendanceassistant.database.ScheduleShiftOperate;
import com.quanetia.attendanceassistant.entity.ScheduleDepartment;
import com.quanetia.attendanceassistant.entity.SchedulePerson;
import com.quanetia.attendanceassistant.entity.ScheduleShift;
import com.quanetia.attendanceassistant.utils.AttenAssiCommonUtil;
import com.quanetia.attendanceassistant.utils.ParamsSetting;
import com.quanetia.attendanceassistant.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the scheduling jobs rest on: shift times and ids, the 24-shift cap, the commit's
 * renumbering in person mode, the keep-select merges, the weekend bits and parameter decoding, and
 * the Chinese-name checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    @Before
    public void setUp() throws Exception {
        // With no extra lines the seed is department mode (ArrayFuction 0) and holds the terminal
        // shifts 1 Day and 2 Early.
        connect();
    }

    @Test
    public void shiftTimesMustRunInOrderAndNewIdsFillGapsUpToTheCap() throws Exception {
        // The arguments run start0, end0, start1, end1, ot0, ot1, so only a single work period is
        // set here and it is accepted.
        assertTrue(times("09:00", "18:00", "Unset", "Unset", "Unset", "Unset"));
        // A one-digit hour such as 9:00 is accepted, and all three periods follow each other in
        // order.
        assertTrue(times("9:00", "12:00", "13:00", "18:00", "19:00", "21:00"));
        // The Chinese unset marker, an empty string and null are all accepted in the later slots,
        // just as Unset is.
        assertTrue(times("09:00", "12:00", "未设置", "未设置", "", null));
        assertFalse(times("18:00", "09:00", "Unset", "Unset", "Unset", "Unset"));
        // The end must be strictly later than the start, so equal times are rejected.
        assertFalse(times("09:00", "09:00", "Unset", "Unset", "Unset", "Unset"));
        // The first work period is required even when the end is given.
        assertFalse(times("Unset", "18:00", "Unset", "Unset", "Unset", "Unset"));
        // 24:00 is not a valid time.
        assertFalse(times("09:00", "24:00", "Unset", "Unset", "Unset", "Unset"));
        // A second period that starts at 11:00 overlaps the first, which ends at 12:00.
        assertFalse(times("09:00", "12:00", "11:00", "18:00", "Unset", "Unset"));
        // A half-set period, with a start but no end, is rejected.
        assertFalse(times("09:00", "12:00", "13:00", "Unset", "Unset", "Unset"));
        // Overtime from 17:00 starts before the work ending at 18:00.
        assertFalse(times("09:00", "18:00", "Unset", "Unset", "17:00", "20:00"));
        assertFalse(times("09:00", "18:00", "Unset", "Unset", "19:00", "Unset"));

        // With no shifts saved the first id is 1, and the same holds for an empty serial.
        assertEquals(1, ScheduleShiftOperate.getNewShiftId(SN));
        assertEquals(1, ScheduleShiftOperate.getNewShiftId(""));
        shift(1, "A", false);
        shift(2, "B", false);
        shift(4, "D", false);
        // With ids 1, 2 and 4 taken, the lowest gap 3 is returned rather than 5.
        assertEquals(3, ScheduleShiftOperate.getNewShiftId(SN));
        // Fills every id from 3 up to MAX_SHIFTS, skipping 4 because it is already saved, so all
        // ids from 1 to the cap end up in use.
        for (int id = 3; id <= ScheduleShiftOperate.MAX_SHIFTS; id++) {
            if (id != 4) {
                shift(id, "S" + id, false);
            }
        }
        // Once every id is taken, the next id is 25, past the cap.
        assertEquals(25, ScheduleShiftOperate.getNewShiftId(SN));
        // Ids are counted per terminal serial, so SN2 still starts at 1.
        assertEquals(1, ScheduleShiftOperate.getNewShiftId("SN2"));
        Activity screen = schedule();
        // With the cap reached, the add button shows the max-shifts message and starts no
        // activity.
        click(screen, R.id.right_layout);
        assertEquals(str(R.string.err_max_shifts), toast());
        assertNull(TestSupport.nextStarted(screen));
        // An ID of -1 asks for a new shift, and the screen closes at once because no id is free.
        Activity add = open(new Intent(screen, AddShiftActivity.class).putExtra("ID", -1));
        assertTrue(add.isFinishing());
    }

    @Test
    public void commitInPersonModeRenumbersSelectedShiftsAndMapsTheirPersons() throws Exception {
        // Person mode, plus a department line that the commit is expected to leave alone.
        connect("param,ArrayFuction,1", "deptshift,1,2");
        shift(2, "B", true);
        shift(3, "C", false);
        shift(4, "D", true);
        // Persons 1, 2 and 3 are held by shifts 4, 3 and 2, while person 4 is free (-1).
        person("1", 4, true);
        person("2", 3, true);
        person("3", 2, true);
        person("4", -1, false);
        Activity screen = schedule();
        // The saved device uses port 4370, and with udk.port set to 4371 this first commit is
        // expected to fail with the bind error.
        System.setProperty("udk.port", "4371");
        click(screen, R.id.commit_rule_btn);
        await();
        // Cleared before the second commit so that it runs with the normal port.
        System.clearProperty("udk.port");
        // Both messages show: the save-failed toast first, then the bind error as the latest one.
        assertTrue(ShadowToast.showedToast(str(R.string.str_saveFailed)));
        assertEquals(str(R.string.uuBindError0005), toast());
        assertTrue(screen.isFinishing());
        // After the failed commit the terminal still holds its seeded shifts.
        assertEquals(Arrays.asList("shift,1,Day", "shift,2,Early"), names(terminal("shift,")));

        screen = schedule();
        click(screen, R.id.commit_rule_btn);
        await();
        assertEquals(str(R.string.str_saveSucceed), toast());
        // Only the selected shifts 4 (D) and 2 (B) are sent, renumbered from 1 in newest-first
        // order.
        assertEquals(Arrays.asList("shift,1,D", "shift,2,B"), names(terminal("shift,")));
        // Persons follow the renumbering: person 1 goes from shift 4 to 1 and person 3 from shift
        // 2 to 2, while person 2's shift 3 was not selected, so it is not sent.
        assertEquals(Arrays.asList("personshift,1,1", "personshift,3,2"), terminal("personshift,"));
        assertEquals(Collections.singletonList("deptshift,1,2"), terminal("deptshift,"));
        // The local copies keep their original ids 4, 3 and 2.
        assertEquals(Arrays.asList(4L, 3L, 2L), ScheduleTest.keptIds());
    }

    @Test
    public void aDeletedShiftsDepartmentsAndPersonsGoToTheTerminalWithNoShift() throws Exception {
        shift(1, "Dawn", false);
        ScheduleTest.dept(2, "Workshop", 1);
        person("2", 1, true);
        // Deleting row 0 removes Dawn, which still has department 2 and person 2 pointing at id 1.
        row(schedule(), R.id.attendance_rule_rv, 0).findViewById(R.id.list_choice_delete).performClick();
        // A new selected shift reuses id 1, so the commit has something to send.
        shift(1, "Noon", true);
        for (int mode = 0; mode < 2; mode++) {
            // Reseeds the terminal in department mode (0), then in person mode (1).
            connect("param,ArrayFuction," + mode);
            Activity screen = schedule();
            click(screen, R.id.commit_rule_btn);
            await();
            assertEquals(str(R.string.str_saveSucceed), toast());
            // The old holders of id 1 are not sent as holders of the new shift 1, so no assignment
            // line of the mode's kind reaches the terminal.
            assertEquals(Collections.emptyList(), terminal(mode == 0 ? "deptshift," : "personshift,"));
        }
    }

    @Test
    public void choosersAndRulesCloseWithTheirMessageWhenTheTerminalFails() throws Exception {
        // This sn line comes after the default one, so the terminal's serial no longer matches the
        // stored SN.
        connect("sn,OTHER");
        Intent depts = new Intent(RuntimeEnvironment.getApplication(), DepartmentChoiceActivity.class)
                .putExtra("shiftId", 1).putExtra("isEdit", true);
        // Copies the extras shiftId 1 and isEdit, and changes only the target class.
        Intent persons = new Intent(depts).setClass(RuntimeEnvironment.getApplication(), PersonChoiceActivity.class);
        Intent rules = new Intent(RuntimeEnvironment.getApplication(), AttRuleActivity.class);
        // The messages are index-aligned with the screens below.
        int[] messages = {R.string.str_getDepartmentFailed, R.string.str_getPersonFailed,
                R.string.str_modifyfail_dataprocess_error};
        Intent[] screens = {depts, persons, rules};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(screens[i]);
            assertEquals(str(messages[i]), toast());
            assertTrue(screen.isFinishing());
        }
        // The serial matches again, but the seed holds only LateMinute among the rule parameters,
        // and the rule screen is still expected to close with the same message.
        TestSupport.seedTerminal("sn," + SN, "param,LateMinute,10");
        // Reset so the toast read below can only come from this open.
        ShadowToast.reset();
        assertTrue(open(rules).isFinishing());
        assertEquals(str(R.string.str_modifyfail_dataprocess_error), toast());
    }

    @Test
    public void reloadsKeepTheShiftsOfFlaggedDepartmentsAndPersonsOnly() {
        List<ScheduleDepartment> old = new ArrayList<>();
        // Departments 1 and 5 are flagged as held, department 2 is not, and the last row belongs
        // to terminal SN2.
        old.add(flag(new ScheduleDepartment(1, "Office", false, 2, SN), true));
        old.add(flag(new ScheduleDepartment(2, "Workshop", false, 3, SN), false));
        old.add(flag(new ScheduleDepartment(5, "Gone", false, 1, SN), true));
        old.add(flag(new ScheduleDepartment(1, "Office", false, 4, "SN2"), true));
        ScheduleDepartmentOperate.saveDepartments(old);
        // An empty reload drops nothing: all three SN rows remain.
        ScheduleDepartmentOperate.saveDepartmentKeepSelect(new ArrayList<ScheduleDepartment>(), SN);
        assertEquals(3, ScheduleDepartmentOperate.getAllDepartment(SN).size());
        // This reload renames department 1, keeps 2, adds 3 and leaves 5 out.
        ScheduleDepartmentOperate.saveDepartmentKeepSelect(new ArrayList<>(Arrays.asList(
                new ScheduleDepartment(1, "Office 1", false, -1, SN), new ScheduleDepartment(2, "Workshop", false, -1, SN),
                new ScheduleDepartment(3, "Store", false, -1, SN))), SN);
        List<String> depts = new ArrayList<>();
        for (ScheduleDepartment d : ScheduleDepartmentOperate.getAllDepartment(SN)) {
            depts.add(d.getDeptId() + " " + d.getName() + " " + d.getShiftId() + " " + d.ismIsSelect());
        }
        Collections.sort(depts);
        // Flagged department 1 takes the new name and keeps shift 2, unflagged department 2 loses
        // shift 3 to -1, department 5 is dropped and department 3 arrives free.
        assertEquals(Arrays.asList("1 Office 1 2 true", "2 Workshop -1 false", "3 Store -1 false"), depts);
        // Rows of another terminal are untouched by an SN reload.
        assertEquals(4, ScheduleDepartmentOperate.getAllDepartment("SN2").get(0).getShiftId());

        SchedulePersonOperate.savePersonKeepSelect(Arrays.asList(newPerson("1"), newPerson("2")), SN);
        assertEquals(2, SchedulePersonOperate.getAllPerson(SN).size());
        // The pin-serial key 1-SN1 gives person 1 shift 2, and the final assertion shows it is
        // flagged as well.
        SchedulePersonOperate.updateWithPinSn(Arrays.asList("1-" + SN), 2, SN);
        // Person 2 holds shift 3 but is not flagged, so the reload is expected to clear it.
        person("2", 3, false);
        SchedulePersonOperate.savePersonKeepSelect(Arrays.asList(newPerson("1"), newPerson("2"), newPerson("3")), SN);
        List<String> persons = new ArrayList<>();
        for (SchedulePerson p : SchedulePersonOperate.getAllPerson(SN)) {
            persons.add(p.getPin2() + " " + p.getShiftId() + " " + p.ismIsSelect());
        }
        Collections.sort(persons);
        // The same merge rule as for departments: the flagged person keeps its shift, the
        // unflagged one goes back to -1 and the new one arrives free.
        assertEquals(Arrays.asList("1 2 true", "2 -1 false", "3 -1 false"), persons);
    }

    @Test
    public void weekendBitsAndParameterValues() {
        ParamsSetting setting = new ParamsSetting();
        // The weekend value is a bit pair, and 2 means Sunday only.
        setting.setIsWeekendWork(2);
        assertEquals(Arrays.asList(false, true), Arrays.asList(setting.isSaturdayWork(), setting.isSundayWork()));
        setting.setIsSaturdayWork(true);
        // The Saturday bit is 1, so 2 | 1 = 3.
        assertEquals(3, setting.getIsWeekendWork());
        setting.setIsSundayWork(false);
        // Clearing Sunday turns 3 into 1.
        assertEquals(1, setting.getIsWeekendWork());
        setting.setIsSaturdayWork(false);
        setting.setIsSundayWork(true);
        assertEquals(2, setting.getIsWeekendWork());
        setting.setOrderType(1);
        assertEquals(str(R.string.str_schduleByPerson), setting.getOrderTypeString());

        // The integer after '=' is the value.
        assertEquals(15, AttenAssiCommonUtil.decodeParam("LateMinute=15"));
        // null, an empty value, a non-number and a string without '=' all decode to 0.
        assertEquals(0, AttenAssiCommonUtil.decodeParam(null));
        assertEquals(0, AttenAssiCommonUtil.decodeParam("LateMinute="));
        assertEquals(0, AttenAssiCommonUtil.decodeParam("LateMinute=ten"));
        assertEquals(0, AttenAssiCommonUtil.decodeParam("15"));
    }

    @Test
    public void chineseCharactersAreFoundAndCounted() {
        assertTrue(SystemUtils.isContainChinese("Shift 早"));
        // Ä is a Latin letter, so it does not count as Chinese.
        assertFalse(SystemUtils.isContainChinese("Shift Ä-1"));
        assertFalse(SystemUtils.isContainChinese(null));
        // Only the Chinese characters are counted: 早, 中 and 晚 make 3, and the Latin letters are
        // skipped.
        assertEquals(3, SystemUtils.chineseCounts("早A中B晚"));
        assertEquals(0, SystemUtils.chineseCounts("Day"));
        assertEquals(0, SystemUtils.chineseCounts(null));
    }

    private static boolean times(String start0, String end0, String start1, String end1, String ot0, String ot1) {
        // The constructor takes the overtime slots before the work periods, so this helper
        // reorders its arguments to put the work periods first.
        return new ScheduleShift(1, "S", ot0, ot1, start0, end0, start1, end1).checkAvailable();
    }

    /**
     * Generic so that it returns the same subtype it was given and can be used inline when adding
     * to the list.
     */
    private static <T extends ScheduleDepartment> T flag(T dept, boolean selected) {
        dept.setmIsSelect(selected);
        return dept;
    }

    private static SchedulePerson newPerson(String pin) {
        SchedulePerson p = new SchedulePerson();
        p.setPin2(pin);
        p.setName("P" + pin);
        p.setDeviceSn(SN);
        // The pin-serial key form, here 1-SN1, is the one updateWithPinSn looks up.
        p.setPinAndDevicesn(pin + "-" + SN);
        return p;
    }

    private static void person(String pin, int shiftId, boolean selected) {
        SchedulePerson p = newPerson(pin);
        p.setShiftId(shiftId);
        p.setmIsSelect(selected);
        // Saved as a single-item list through the same bulk save used for reloads.
        SchedulePersonOperate.savePersons(Collections.singletonList(p));
    }

    /** The terminal's shift lines cut to id and name. */
    private static List<String> names(List<String> lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            String[] f = line.split(",");
            // Keeps the fields shift, id and name and drops the times, so shift,1,Day,09:00,...
            // becomes shift,1,Day.
            out.add(f[0] + "," + f[1] + "," + f[2]);
        }
        return out;
    }
}
