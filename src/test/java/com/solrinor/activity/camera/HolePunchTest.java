package com.solrinor.activity.camera;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.stubs.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live view over the hole punch (dowhat 4): the penetration server, then UDT to the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HolePunchTest {

    @Test
    public void liveViewOverTheHolePunchShowsThePictureWithoutTheRelay() throws Exception {
        CameraStandIn camera = LiveViewFixture.prepare();
        JSONObject punched = LiveViewFixture.camera("UDT001", 1);
        punched.put("dowhat", 4);
        ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class, LiveViewFixture.intentFor(punched)).setup();
        View progress = controller.get().findViewById(R.id.proView_ll_1);
        // Gone progress means the first frame arrived; the picture changing shows frames keep
        // coming.
        assertTrue(Fixtures.waitFor(() -> progress.getVisibility() == View.GONE));
        View tile = controller.get().findViewById(R.id.process_view_layout_1);
        android.graphics.Bitmap first = LiveViewFixture.picture(tile);
        assertTrue("the picture moves", Fixtures.waitFor(() -> !LiveViewFixture.picture(tile).sameAs(first)));
        Thread.sleep(5500);// past the fallback to the relay
        List<String> linkTypes = new ArrayList<>();
        for (org.json.JSONObject m : camera.messages()) {
            if (m.optString("type").equals("connect") && m.optString("sid").equals("UDT001")) {
                linkTypes.add(m.optString("link-type"));
            }
        }
        // A second entry, such as [4, 2], would mean the app also connected through another path
        // after the wait.
        assertEquals("[4]", linkTypes.toString());
        LiveViewFixture.close(controller);
    }
}
