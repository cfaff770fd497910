package com.landaria.echatsdk.utils;

/** The lock the message subscription's setup runs under. */
public class EChatPushManager {
}
