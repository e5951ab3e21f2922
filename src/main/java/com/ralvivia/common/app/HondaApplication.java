package com.ralvivia.common.app;

import android.app.Application;

/**
 * The app's Application: the one instance that the screens and helpers reach through
 * {@link #getInstance()}.
 */
public class HondaApplication extends Application {
    private static HondaApplication instance;

    public static HondaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
