/*
 * Holds SharedPreferences key names; expLocalPub is stored under a key equal to its own name.
 */
package com.solrinor.constants;

/**
 * SharedPreferences 键名
 */
public class SpConstants {
    public static final String expLocalPub = "expLocalPub";
}
