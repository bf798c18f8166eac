/*
 * Robolectric tests of the launch screen, both started through TestSupport.startMain. One reads
 * every text in MainActivity's window, checks the four tab labels and the two-entry workbench
 * menu, and checks that write-storage is the permission asked for. The other grants that
 * permission before starting, then checks that each path in FormDownControl.EXCEL_PATHS exists
 * under the SD path and that the English locale file sits under the excel directory.
 */
package com.quanetia.attendanceassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;

import com.quanetia.attendanceassistant.activity.MainActivity;
import com.quanetia.attendanceassistant.control.FormDownControl;
import com.quanetia.attendanceassistant.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The app's start: MainActivity as the launcher, asking for storage and putting the report
 * templates in place. Run alone it prints what the first screen shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstScreenShowsTabsAndWorkbenchMenu() {
        MainActivity main = TestSupport.startMain();
        // Texts are gathered from the whole decor view, so containsAll finds the tab labels
        // wherever they sit in the tree.
        List<String> screen = TestSupport.texts(main.getWindow().getDecorView());
        System.out.println("First screen of " + main.getClass().getSimpleName() + ": " + screen);
        assertTrue(screen.containsAll(java.util.Arrays.asList("Workbench", "Report Management", "Scheduling", "More")));
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.rv_content);
        assertEquals(2, menu.getAdapter().getItemCount());
        // With no grant in place, the shadow records the request, and write-storage must be its
        // first permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void templatesAndLocaleFilesArePlacedOnceStorageIsGranted() {
        // Granted before the activity starts, so the template files can be placed during the start
        // rather than after a permission result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.startMain();
        for (String path : FormDownControl.EXCEL_PATHS) {
            assertTrue(path, new File(FileUtil.getSDPath() + path).exists());
        }
        assertTrue(new File(FileUtil.getExcelDir(null) + "/locale/localize_en.txt").exists());
    }
}
