/*
 * Puts a ListTestAdapter with two entries into a plain list and lays the list out, so that row
 * views exist and can be tapped.
 */
package com.solrinor.adapter;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.activity.login.LoginActivity;
import com.solrinor.bean.BaseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The demo list: a row shows its entry's name, and a tap opens the login and names the row. */
@RunWith(RobolectricTestRunner.class)
public class ListTestAdapterTest {

    @Test
    public void tappedRowOpensLogin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        ListTestAdapter adapter = new ListTestAdapter(activity);
        // The entries are added in order, so the entry named second becomes row 1.
        adapter.addListBottom(Arrays.asList(new BaseEntity("1", "first"), new BaseEntity("2", "second")));
        list.setAdapter(adapter);
        // A ListView makes no child views until it has been measured and laid out; without these
        // two calls getChildAt would return null.
        list.measure(0, 0);
        // The 480 by 800 area is tall enough for both rows.
        list.layout(0, 0, 480, 800);

        assertEquals("second", ((TextView) list.getChildAt(1).findViewById(R.id.tvContent)).getText().toString());
        list.getChildAt(1).findViewById(R.id.itemAll).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The toast is only recorded after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        // The toast names the row index counted from zero, so the second row gives 1.
        assertEquals("第1行", ShadowToast.getTextOfLatestToast());
    }
}
