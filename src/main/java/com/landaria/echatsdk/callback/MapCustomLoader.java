package com.landaria.echatsdk.callback;

import android.app.Activity;
import android.content.Intent;

import com.landaria.echatsdk.model.MapPoi;

/** A host's own map for picking a place. */
public interface MapCustomLoader {
    void openMap(Activity activity, int requestCode);

    MapPoi handleMapResult(int requestCode, int resultCode, Intent data);
}
