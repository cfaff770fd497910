package com.landaria.echatsdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The place picker. No map library is in the app (ChatCore.isAmapAvailable is false, so the page
 * offers no map); this screen returns at once with no place.
 */
public class GaodeMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
