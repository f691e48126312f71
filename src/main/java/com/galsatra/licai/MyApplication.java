/*
 * Initialises the process-wide image loader singleton with its default configuration at startup,
 * so every later getInstance() call finds it ready.
 */
package com.galsatra.licai;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the shared image loader once per process, before any screen uses it.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
