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

@RunWith(RobolectricTestRunner.class)
public class CameraInfoActivityTest {

    /** The waiting dialog is global: it goes with this test's windows. */
    @After
    public void tearDown() {
        CustomProgress.closeprogress();
    }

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
        assertEquals("Porch CAM200", name.getText().toString());
        assertEquals("4.0GB free of 8.0GB", ((TextView) activity.findViewById(R.id.tv_sdStatus)).getText().toString());

        edit(activity, R.id.rlName, "Garden");
        assertTrue(SettingsFixture.stored("CAM200", "name", "Garden"));
        assertTrue(Fixtures.waitFor(() -> name.getText().toString().equals("Garden")));
        edit(activity, R.id.rlRemark, "by the gate");
        assertTrue(SettingsFixture.stored("CAM200", "remark", "by the gate"));

        CameraInfoActivity again = SettingsFixture.open(CameraInfoActivity.class, "CAM200").get();
        assertEquals("Garden", ((TextView) again.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("by the gate", ((TextView) again.findViewById(R.id.tv_remark)).getText().toString());
    }
}
