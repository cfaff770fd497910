// Stand-in for the Umeng share/sign-in SDK (com.umeng.socialize), which no registry serves and
// which is a sign-in service: its settings switch.
package com.umeng.socialize;

public class Config {
    /** Whether the SDK shows its own progress dialog while signing in (this stand-in shows none). */
    public static boolean dialogSwitch = true;
}
