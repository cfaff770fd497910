package com.landaria.echatsdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaria.echatsdk.model.MapPoi;

/**
 * Stand-in for the chat's map screen (the Gaode map, a renderer, not rebuilt): it shows no map,
 * only the phone's last known position (GPS, else network), and its send button (tag "send")
 * returns that point to the chat as the picked place (extra_map_poi); with no known position it
 * returns nothing.
 */
public class GaodeMapActivity extends Activity {
    private MapPoi here;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationManager locations = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        here = new MapPoi();
        here.latitude = location.getLatitude();
        here.longitude = location.getLongitude();
        here.name = "My location";
        here.address = here.latitude + ", " + here.longitude;
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView place = new TextView(this);
        place.setText(here.address);
        screen.addView(place);
        Button send = new Button(this);
        send.setText("Send");
        send.setTag("send");
        send.setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent().putExtra("extra_map_poi", here));
            finish();
        });
        screen.addView(send);
        setContentView(screen);
    }
}
