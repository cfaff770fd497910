package com.solrinor.lib.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solrinor.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseAppCompatActivityTest {

    public static class Screen extends BaseAppCompatActivity {
        Bundle extras;

        @Override
        protected int getContentViewLayoutID() {
            return R.layout.message;
        }

        @Override
        protected void getBundleExtras(Bundle extras) {
            this.extras = extras;
        }

        @Override
        protected void initViewsAndEvents() {
        }

        @Override
        protected View getLoadingTargetView() {
            return null;
        }
    }

    private Screen start(Intent intent) {
        return Robolectric.buildActivity(Screen.class, intent).setup().get();
    }

    @Test
    public void extrasReachGetBundleExtrasOnlyWhenPresent() {
        assertNull(start(new Intent(RuntimeEnvironment.getApplication(), Screen.class)).extras);
        Screen screen = start(new Intent(RuntimeEnvironment.getApplication(), Screen.class).putExtra("uid", "anna"));
        assertEquals("anna", screen.extras.getString("uid"));
    }

    @Test
    public void exitFinishesTrackedActivitiesAndClearFinishesNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screen.class);
        Screen first = start(intent);
        BaseAppManager.getInstance().clear();
        assertFalse(first.isFinishing());

        Screen second = start(intent);
        Screen third = start(intent);
        BaseAppManager.getInstance().exit();
        assertTrue(second.isFinishing());
        assertTrue(third.isFinishing());
        assertFalse(first.isFinishing());
    }
}
