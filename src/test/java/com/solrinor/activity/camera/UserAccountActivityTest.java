/*
 * Checks the camera's user list screen. The screen is started with the camera's bound users as a
 * SolrinorJsonBean. A user is added by name through the last row's input dialog, and the screen
 * must refuse a repeat and an unknown account. A user is then removed through a row's delete view.
 * Results are read from the list's count and from ApiServer's boundUsers.
 */
package com.solrinor.activity.camera;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.utils.CustomProgress;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.stubs.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAccountActivityTest {

    /** The waiting dialog is global: it goes with this test's windows. */
    @After
    public void tearDown() {
        CustomProgress.closeprogress();
    }

    private static void add(ListView list, String name) {
        // The add entry is the last row, so its position is the count minus one; the input dialog
        // it opens is filled and confirmed.
        shadowOf(list).performItemClick(list.getCount() - 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText(name);
        dialog.findViewById(R.id.btnRight).performClick();
    }

    private static String row(ListView list, int position) {
        // Builds the row view from the adapter instead of a laid-out child, so no layout pass is
        // needed.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.simple_item_1)).getText().toString();
    }

    @Test
    public void addsAUserOnceAndDeletesItThroughTheList() throws Exception {
        SettingsFixture.login();
        SettingsFixture.camera("CAM400");
        // friend is given an account so adding it succeeds; nobody has none and must be reported
        // as non-existent.
        ApiServer.store.addAccount("friend", "pass1234");
        JSONObject users = new JSONObject();
        // The bound users of CAM400 are wrapped as userList and round-tripped through JSON to
        // become the bean extra.
        users.put("userList", ApiServer.store.boundUsers.get("CAM400"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAccountActivity.class);
        intent.putExtra("camera", JSON.parseObject(users.toJSONString(), SolrinorJsonBean.class));
        intent.putExtra("sid", "CAM400");
        intent.putExtra("name", "Porch CAM400");
        UserAccountActivity activity = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.userListView);
        // A single row at first, which add() clicks as the last one.
        assertEquals(1, list.getCount());

        add(list, "friend");
        // The list view is looked up again each time rather than reused.
        assertTrue(Fixtures.waitFor(() -> activity.<ListView>findViewById(R.id.userListView).getCount() == 2));
        assertEquals("friend", row(activity.findViewById(R.id.userListView), 0));
        add(activity.findViewById(R.id.userListView), "friend");
        assertTrue(SettingsFixture.toastShows(activity.getString(R.string.user_list_add_repeat)));
        add(activity.findViewById(R.id.userListView), "nobody");
        assertTrue(SettingsFixture.toastShows(activity.getString(R.string.user_list_nonentity)));

        ListView shown = activity.findViewById(R.id.userListView);
        // simple_item_2 of row 0 opens a confirmation; after it the list is back to one row and
        // the store keeps one bound user for CAM400.
        shown.getAdapter().getView(0, null, shown).findViewById(R.id.simple_item_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertTrue(Fixtures.waitFor(() -> shown.getCount() == 1));
        assertEquals(1, ApiServer.store.boundUsers.get("CAM400").size());
    }
}
