/*
 * Stand-in for ActiveAndroid's com.activeandroid.app.Application: an Application that opens the
 * ORM's database when the app starts.
 */
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Unlike ActiveAndroid's Application, there is no onTerminate that closes the database.
 */
public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
