package com.lanraria.insmscollection;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the parts that have no Activity at hand, such as
 * VolleySinglton.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
