/*
 * Initializes xUtils once per process before any screen runs, so x.http(), x.view() and x.app()
 * are ready everywhere.
 */
package com.galravio.application;

import android.app.Application;

import org.xutils.x;

/**
 * Starts xUtils, whose x.app() is the context that CommonUtil and ToastUtil use.
 */
public class TrackingApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
