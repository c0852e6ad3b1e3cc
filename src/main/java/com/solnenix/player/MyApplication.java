/*
 * Holds a static Context, which stays null until the activity's onCreate assigns it.
 */
package com.solnenix.player;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    /** The running activity; it sets itself here. */
    public static Context AppContext;
}
