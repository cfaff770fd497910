package com.landaria.echatsdk.model;

import java.io.Serializable;

/** A place picked on the map. */
public class MapPoi implements Serializable {
    public String name;
    public String address;
    public double latitude;
    public double longitude;
}
