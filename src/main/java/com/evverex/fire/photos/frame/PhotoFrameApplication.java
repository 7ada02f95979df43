/*
 * Initialises the ImageLoader singleton with the library's default configuration in
 * Application.onCreate, which runs before any activity is created.
 */
package com.evverex.fire.photos.frame;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Sets up Universal Image Loader once, before any screen loads a picture. */
public class PhotoFrameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
