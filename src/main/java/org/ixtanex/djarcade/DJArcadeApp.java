package org.ixtanex.djarcade;

import androidx.appcompat.app.AppCompatDelegate;

import coil.ImageLoader;

import coil.ImageLoaderFactory;

import okhttp3.OkHttpClient;

import android.app.Application;

import api.ApiClient;

/**
 * Serves as Coil's ImageLoaderFactory: newImageLoader() builds the shared ImageLoader tied to
 * this Application.
 */
public final class DJArcadeApp extends Application implements ImageLoaderFactory {

    @Override
    public ImageLoader newImageLoader() {
        ImageLoader.Builder builder = new ImageLoader.Builder(this);
        OkHttpClient client = ApiClient.client.getValue();
        builder.okHttpClient(client);
        // Images fade in over 100 ms.
        builder.crossfade(100);
        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set the app-wide default night mode: always light.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
