/*
 * Tests the camera information screen against ApiServer through SettingsFixture. The first test
 * renames the camera, sets its remark, checks both on a freshly opened screen and then takes the
 * former name back. The second starts an update and checks that the alarm screen refuses work
 * while the update runs, then that the camera comes back online on the new version. The global
 * waiting dialog is closed after each test.
 */
package com.solrinor.activity.camera;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.utils.CustomProgress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraInfoActivityTest {

    /** The waiting dialog is global: it goes with this test's windows. */
    @After
    public void tearDown() {
        CustomProgress.closeprogress();
    }

    /**
     * Each editable row opens an input dialog. The helper types into etInput and confirms with
     * btnRight, so the value is sent only after that tap.
     */
    private static void edit(CameraInfoActivity activity, int row, String text) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText(text);
        dialog.findViewById(R.id.btnRight).performClick();
    }

    @Test
    public void renameAndRemarkAreKeptByTheCloud() throws Exception {
        SettingsFixture.login();
        SettingsFixture.camera("CAM200");
        CameraInfoActivity activity = SettingsFixture.open(CameraInfoActivity.class, "CAM200").get();
        TextView name = activity.findViewById(R.id.tv_name);
        // The starting name and the SD card line come from the record that SettingsFixture.camera
        // creates.
        assertEquals("Porch CAM200", name.getText().toString());
        assertEquals("4.0GB free of 8.0GB", ((TextView) activity.findViewById(R.id.tv_sdStatus)).getText().toString());

        edit(activity, R.id.rlName, "Garden");
        assertTrue(SettingsFixture.stored("CAM200", "name", "Garden"));
        assertTrue(Fixtures.waitFor(() -> name.getText().toString().equals("Garden")));
        edit(activity, R.id.rlRemark, "by the gate");
        assertTrue(SettingsFixture.stored("CAM200", "remark", "by the gate"));

        // A second, separate screen reads both values back from the record.
        CameraInfoActivity again = SettingsFixture.open(CameraInfoActivity.class, "CAM200").get();
        assertEquals("Garden", ((TextView) again.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("by the gate", ((TextView) again.findViewById(R.id.tv_remark)).getText().toString());

        // the renamed camera can take its former name back
        edit(activity, R.id.rlName, "Porch CAM200");
        // The first screen is still open and takes the rename too, updating its own label.
        assertTrue(SettingsFixture.stored("CAM200", "name", "Porch CAM200"));
        assertTrue(Fixtures.waitFor(() -> name.getText().toString().equals("Porch CAM200")));
    }

    @Test
    public void anUpdatedCameraRestartsAndIsBackOnline() throws Exception {
        SettingsFixture.login();
        // A latest version above the camera's own makes the update row start an update.
        SettingsFixture.camera("CAM201").put("latestVersion", "1.3");
        CameraInfoActivity activity = SettingsFixture.open(CameraInfoActivity.class, "CAM201").get();
        activity.findViewById(R.id.rlVersion).performClick();
        assertTrue(SettingsFixture.toastShows(activity.getString(R.string.start_update)));
        // While the update runs, the alarm area of a newly opened alarm screen is refused with the
        // "updating" toast.
        SettingsFixture.open(AlarmSetActivity.class, "CAM201").get().findViewById(R.id.rlAlarmArea).performClick();
        assertTrue(SettingsFixture.toastShows(activity.getString(R.string.dev_info_updating)));

        // The update ends with the camera's status set back to "1", which means online.
        assertTrue(SettingsFixture.stored("CAM201", "status", "1"));
        AlarmSetActivity alarm = SettingsFixture.open(AlarmSetActivity.class, "CAM201").get();
        alarm.findViewById(R.id.rlAlarmArea).performClick();
        // With the update done, the alarm area opens ControlActivity instead of showing a toast.
        assertEquals(ControlActivity.class.getName(), shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
        // A fresh information screen now shows the version the camera was updated to.
        assertEquals("1.3", ((TextView) SettingsFixture.open(CameraInfoActivity.class, "CAM201").get().findViewById(R.id.tv_version)).getText().toString());
    }
}
