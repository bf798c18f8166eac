/*
 * Drives the shift add and edit screens and the department and person chooser under Robolectric.
 * Each test starts from rows seeded through the ScheduleTest helpers, opens the schedule screen
 * and follows each started intent into the next screen with open. A chooser is either run itself
 * or has its result fed back to the caller through receiveResult. The tests then check toasts,
 * labels, result intents and what ends up in the database. Saves that finish in background work
 * are followed by await before anything is read back. The helpers at the end turn stored shifts
 * and departments into strings, so a whole state is compared in one assertion.
 */
package com.quanetia.attendanceassistant;

import static com.quanetia.attendanceassistant.ScheduleTest.SN;
import static com.quanetia.attendanceassistant.ScheduleTest.arrow;
import static com.quanetia.attendanceassistant.ScheduleTest.await;
import static com.quanetia.attendanceassistant.ScheduleTest.click;
import static com.quanetia.attendanceassistant.ScheduleTest.connect;
import static com.quanetia.attendanceassistant.ScheduleTest.dept;
import static com.quanetia.attendanceassistant.ScheduleTest.icon;
import static com.quanetia.attendanceassistant.ScheduleTest.input;
import static com.quanetia.attendanceassistant.ScheduleTest.open;
import static com.quanetia.attendanceassistant.ScheduleTest.row;
import static com.quanetia.attendanceassistant.ScheduleTest.rows;
import static com.quanetia.attendanceassistant.ScheduleTest.schedule;
import static com.quanetia.attendanceassistant.ScheduleTest.shift;
import static com.quanetia.attendanceassistant.ScheduleTest.str;
import static com.quanetia.attendanceassistant.ScheduleTest.time;
import static com.quanetia.attendanceassistant.ScheduleTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quanetia.attendanceassistant.database.ScheduleDepartmentOperate;
import com.quanetia.attendanceassistant.database.SchedulePersonOperate;
import com.quanetia.attendanceassistant.database.ScheduleShiftOperate;
import com.quanetia.attendanceassistant.entity.ScheduleDepartment;
import com.quanetia.attendanceassistant.entity.SchedulePerson;
import com.quanetia.attendanceassistant.entity.ScheduleShift;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Scheduling jobs 15 to 18: adding, editing and deleting a shift, and choosing its departments or
 * persons.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftEditTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the person-mode test calls connect again with an extra argument
        // on top of this.
        connect();
    }

    @Test
    public void addingAShiftChecksNameAndTimesAndSavesItWithItsDepartments() throws Exception {
        // Shift 1 already holds the name Day, so the duplicate-name check has something to hit,
        // and the next shift gets id 2; departments seeded with -1 are reported by depts() as
        // deptId:-1 until a shift claims them.
        shift(1, "Day", false);
        dept(1, "Office", -1);
        dept(2, "Workshop", -1);
        dept(3, "Store", -1);
        Activity screen = schedule();
        click(screen, R.id.right_layout);
        Activity add = open(TestSupport.nextStarted(screen));
        // A new shift in the default mode offers departments, and the person row stays hidden.
        assertEquals(View.GONE, add.findViewById(R.id.shift_person_schedule).getVisibility());
        // A twelve-character name brings up a toast as soon as it is typed, before any save is
        // tried.
        input(add, R.id.shift_name, "早班早班早班早班早班早班");
        assertEquals(str(R.string.str_shiftNameTooLong), toast());
        input(add, R.id.shift_name, "早班");
        click(add, R.id.right_layout);
        assertEquals(str(R.string.str_error_inputName), toast());
        // Day collides with shift 1, so saving raises the repeat-name toast instead of creating a
        // second shift.
        input(add, R.id.shift_name, "Day");
        click(add, R.id.right_layout);
        assertEquals(str(R.string.str_error_shift_namerepeat), toast());
        input(add, R.id.shift_name, "Split");
        // An 08:30 end before the 09:00 start is refused; the 09:00 start set here is kept and
        // appears in the saved text below.
        time(add, R.id.shift_start_one, 9, 0);
        time(add, R.id.shift_end_one, 8, 30);
        click(add, R.id.right_layout);
        assertEquals(str(R.string.str_timezone_error), toast());

        // After the mode switch the test fills the second segment, so end one is moved to 12:00 to
        // lie before 13:00-18:00, and overtime follows at 19:00-21:30.
        click(add, R.id.shift_mode_switch);
        time(add, R.id.shift_end_one, 12, 0);
        time(add, R.id.shift_start_two, 13, 0);
        time(add, R.id.shift_end_two, 18, 0);
        time(add, R.id.shift_over_start, 19, 0);
        time(add, R.id.shift_over_end, 21, 30);
        click(add, R.id.shift_att_dept);
        Intent choose = TestSupport.nextStarted(add);
        // The chooser is given the id the shift will get on save: 2, one past the seeded shift 1.
        assertEquals(2, choose.getIntExtra("shiftId", -1));
        // Hands back departments 1 and 3 as if the chooser had returned them; the label then
        // counts two chosen.
        shadowOf(add).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putIntegerArrayListExtra("select_deptid", new ArrayList<>(Arrays.asList(1, 3))));
        assertEquals(str(R.string.str_chosen) + 2, arrow(add, R.id.shift_att_dept));
        click(add, R.id.right_layout);
        // Saving runs in the background, so await lets it finish before the toast and the database
        // are read.
        await();
        assertEquals(str(R.string.str_saveSucceed), toast());
        assertTrue(add.isFinishing());
        assertEquals("Split 09:00-12:00 13:00-18:00 19:00-21:30", text(ScheduleShiftOperate.getShift(2, SN)));
        // Departments 1 and 3 now point at shift 2 while department 2 stays unassigned, so the
        // handed-back list is written when the shift is saved.
        assertEquals(Arrays.asList("1:2", "2:-1", "3:2"), depts());
    }

    @Test
    public void editingRetimesAShiftAndDeletingOneClearsItsDepartments() throws Exception {
        // Early is given a second segment, 12:30-16:00, and saved again, so the edit screen opens
        // in two-segment mode.
        shift(1, "Day", false);
        ScheduleShift early = shift(2, "Early", false);
        early.setEndTime0("11:30");
        early.setStartTime1("12:30");
        early.setEndTime1("16:00");
        ScheduleShiftOperate.saveShift(early);
        // Office belongs to Early (2) and Workshop to Day (1); the edit label below counts only
        // Early's one department.
        dept(1, "Office", 2);
        dept(2, "Workshop", 1);
        Activity screen = schedule();
        // Row 0 is Early and row 1 is Day, as the deletion further down confirms.
        row(screen, R.id.attendance_rule_rv, 0).findViewById(R.id.list_choice_edit).performClick();
        Activity edit = open(TestSupport.nextStarted(screen));
        // The second end field is visible because Early has a second segment.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.shift_end_two).getVisibility());
        assertEquals(Arrays.asList("Early", str(R.string.str_chosen) + 1),
                Arrays.asList(arrow(edit, R.id.shift_name), arrow(edit, R.id.shift_att_dept)));
        // Renaming to another shift's name is refused in the edit screen just as in the add
        // screen.
        input(edit, R.id.shift_name, "Day");
        click(edit, R.id.right_layout);
        assertEquals(str(R.string.str_error_shift_namerepeat), toast());
        input(edit, R.id.shift_name, "Late");
        time(edit, R.id.shift_end_two, 17, 0);
        click(edit, R.id.right_layout);
        await();
        // Only the name and the second end changed; the 09:00 start comes from the seeded shift,
        // and overtime that was never set reads Unset.
        assertEquals("Late 09:00-11:30 12:30-17:00 Unset-Unset", text(ScheduleShiftOperate.getShift(2, SN)));

        // Deleting Day from the list removes it from the database and unlinks Workshop, while
        // Office stays with Late.
        row(screen, R.id.attendance_rule_rv, 1).findViewById(R.id.list_choice_delete).performClick();
        assertEquals(Collections.singletonList("Late"), rows(screen, R.id.attendance_rule_rv));
        assertNull(ScheduleShiftOperate.getShift(1, SN));
        assertEquals(0, ScheduleDepartmentOperate.selectDeptCount(1, SN));
        assertEquals(1, ScheduleDepartmentOperate.selectDeptCount(2, SN));
    }

    @Test
    public void choosingDepartmentsLoadsThemLocksOthersAndSavesOrHandsThemBack() throws Exception {
        shift(1, "Day", false);
        shift(2, "Early", false);
        // Office is seeded under an old name and linked to Early; the chooser is expected to show
        // the freshly loaded name, plus Store, which was never seeded.
        dept(1, "Old name", 2);
        dept(2, "Workshop", 1);
        Activity screen = schedule();
        row(screen, R.id.attendance_rule_rv, 0).findViewById(R.id.list_choice_edit).performClick();
        Activity edit = open(TestSupport.nextStarted(screen));
        click(edit, R.id.shift_att_dept);
        Intent request = TestSupport.nextStarted(edit);
        Activity choice = open(request);
        int list = R.id.department_choice_rv;
        assertEquals(Arrays.asList("Office", "Workshop", "Store"), rows(choice, list));
        // Workshop belongs to Day, so for Early it is covered and shows the closed checkbox;
        // Office is ticked because it is Early's, and Store is free.
        assertEquals(View.VISIBLE, row(choice, list, 1).findViewById(R.id.view_trans).getVisibility());
        assertEquals(Arrays.asList(R.mipmap.list_item_select, R.drawable.ic_scheduling_ico_checkbox_closed,
                R.mipmap.list_item_un_select), icons(choice, list));
        // Select-all ticks Store but leaves the locked Workshop alone.
        click(choice, R.id.list_choice_view);
        assertEquals(Arrays.asList(R.mipmap.list_item_select, R.drawable.ic_scheduling_ico_checkbox_closed,
                R.mipmap.list_item_select), icons(choice, list));
        // A second select-all clears every free row, clicking the locked row changes nothing, and
        // clicking Store ticks only Store.
        click(choice, R.id.list_choice_view);
        row(choice, list, 1).performClick();
        row(choice, list, 2).performClick();
        assertEquals(Arrays.asList(R.mipmap.list_item_un_select, R.drawable.ic_scheduling_ico_checkbox_closed,
                R.mipmap.list_item_select), icons(choice, list));
        // In edit mode, confirming writes at once: Office is released to -1 and Store joins shift
        // 2 before the edit screen has saved anything.
        click(choice, R.id.right_layout);
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertEquals(Arrays.asList("1:-1", "2:1", "3:2"), depts());
        // Handing the same result to the edit screen updates its label to one chosen.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        assertEquals(str(R.string.str_chosen) + 1, arrow(edit, R.id.shift_att_dept));

        // A new shift (id 3) gets its choice handed back; nothing is kept yet.
        request = new Intent(request).putExtra("shiftId", 3).putExtra("isEdit", false)
                .putIntegerArrayListExtra("select_deptid", new ArrayList<>(Collections.singletonList(1)));
        // For shift 3, Store is held by shift 2, so clicking it is expected to change nothing and
        // the result keeps just the preselected Office.
        choice = open(request);
        row(choice, list, 2).performClick();
        click(choice, R.id.right_layout);
        assertEquals(Collections.singletonList(1),
                shadowOf(choice).getResultIntent().getIntegerArrayListExtra("select_deptid"));
        assertEquals(Arrays.asList("1:-1", "2:1", "3:2"), depts());
    }

    @Test
    public void choosingPersonsForANewShiftInPersonMode() throws Exception {
        // Reconnects with an extra line; with it the add screen below hides the department row and
        // offers the person row instead.
        connect("param,ArrayFuction,1");
        shift(1, "Day", false);
        // Carol is stored as already assigned to shift 1 and selected, so she is taken when
        // persons are chosen for the new shift.
        SchedulePerson carol = new SchedulePerson();
        carol.setPin2("3");
        carol.setName("Carol");
        carol.setDeviceSn(SN);
        carol.setPinAndDevicesn("3-" + SN);
        carol.setShiftId(1);
        carol.setmIsSelect(true);
        SchedulePersonOperate.savePersons(Collections.singletonList(carol));
        Activity screen = schedule();
        click(screen, R.id.right_layout);
        Activity add = open(TestSupport.nextStarted(screen));
        assertEquals(View.GONE, add.findViewById(R.id.shift_att_dept).getVisibility());
        // The person chooser needs a name first; without one, a toast appears instead.
        click(add, R.id.shift_person_schedule);
        assertEquals(str(R.string.str_inputName), toast());
        input(add, R.id.shift_name, "Night");
        click(add, R.id.shift_person_schedule);
        Intent request = TestSupport.nextStarted(add);
        Activity choice = open(request);
        // Each row contributes two texts, pin then name, so row 2 is Carol.
        assertEquals(Arrays.asList("1", "Alice", "2", "Bob", "3", "Carol"), rows(choice, R.id.department_choice_rv));
        // After select-all and a click on Carol, the result holds just Alice and Bob as pin-serial
        // keys.
        click(choice, R.id.list_choice_view);
        row(choice, R.id.department_choice_rv, 2).performClick();
        click(choice, R.id.right_layout);
        List<String> chosen = shadowOf(choice).getResultIntent().getStringArrayListExtra("select_PinSn");
        assertEquals(Arrays.asList("1-" + SN, "2-" + SN), chosen);
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        assertEquals(str(R.string.str_chosen) + 2, arrow(add, R.id.shift_person_schedule));
        time(add, R.id.shift_start_one, 22, 0);
        time(add, R.id.shift_end_one, 23, 30);
        click(add, R.id.right_layout);
        await();
        // Two persons now belong to the new shift 2, while Carol stays with shift 1.
        assertEquals(2, SchedulePersonOperate.selectPersonCount(2, SN));
        assertEquals(1, SchedulePersonOperate.selectPersonCount(1, SN));
    }

    /**
     * Joins the name and the three start-end pairs with single spaces; the first test's shift
     * reads "Split 09:00-12:00 13:00-18:00 19:00-21:30".
     */
    private static String text(ScheduleShift s) {
        return s.getName() + " " + s.getStartTime0() + "-" + s.getEndTime0() + " " + s.getStartTime1() + "-"
                + s.getEndTime1() + " " + s.getOtStartTime() + "-" + s.getOtEndTime();
    }

    /** "deptId:shiftId" of the kept departments, sorted. */
    private static List<String> depts() {
        List<String> out = new ArrayList<>();
        for (ScheduleDepartment d : ScheduleDepartmentOperate.getAllDepartment(SN)) {
            out.add(d.getDeptId() + ":" + d.getShiftId());
        }
        // Sorting makes the comparison independent of the order in which the database returns
        // departments.
        Collections.sort(out);
        return out;
    }

    /**
     * Reads the checkbox icon of the first three rows; the one chooser it is used on lists exactly
     * three departments.
     */
    private static List<Integer> icons(Activity activity, int list) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            out.add(icon(row(activity, list, i)));
        }
        return out;
    }
}
