package com.example.administrator.dxuser;

import android.app.Application;

import org.xutils.x;

/**
 * Initialises xUtils, which x.http(), x.image() and x.app() need before any screen runs.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
