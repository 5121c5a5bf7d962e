package com.melraria.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.melraria.data.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: fetches an ad's images off the main thread and hands them back on it.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onImageLoaded(ImageView imageView, Bitmap bitmap);

        void onViewUpdated(View view, int position);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    public void loadImage(AppInfo ad, ImageView imageView, Callback callback) {
        load(ad.getImage(), imageView, callback);
    }

    /** The flag, true from the carousel, is not read here. */
    public void loadButtonImage(AppInfo ad, ImageView imageView, Callback callback, boolean flag) {
        load(ad.getButtonImage(), imageView, callback);
    }

    private void load(final String address, final ImageView imageView, final Callback callback) {
        executor.execute(() -> {
            try (InputStream in = new URL(address).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                handler.post(() -> callback.onImageLoaded(imageView, bitmap));
            } catch (IOException e) {
                // The image could not be fetched: the view keeps its frame.
            }
        });
    }

    /**
     * @param button true: the width of an ad's button, false: the side of the carousel.
     * @param overlay the overlay screen (mode 3), which also holds a title and buttons.
     */
    public static int computeSize(Context context, boolean button, boolean overlay) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * (overlay ? 0.75f : 0.85f));
        return button ? side / 3 : side;
    }
}
