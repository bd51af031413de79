/*
 * Wraps the shared Universal Image Loader singleton. initialize configures it once with memory and
 * disk caching, and each display method pairs the loader with a preset of display options for one
 * kind of image. The presets live in static fields that start null, are built on the first call of
 * their display method and are then reused. initialize has to run before any load or display call,
 * since the loader only works after init; the bitmap helper at the end does not use the loader.
 */
package com.brareno.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brareno.R;
import com.brareno.base.logger.PPLoggerImpl;

public class PPImageUtil {

    /**
     * The one loader in the process; every method here goes through it, so the configuration set
     * in initialize applies to all of them.
     */
    private static final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Option presets, each null until its display method first runs and then kept for the life of
     * the process.
     */
    private static DisplayImageOptions BANNER_VIEW;
    private static DisplayImageOptions USER_VIEW;
    private static DisplayImageOptions USER_RECTANGLE_VIEW;
    private static DisplayImageOptions APP_RECTANGLE_VIEW;
    private static DisplayImageOptions NO_CACHE_VIEW;

    public static void initialize(Context context) {

        // A second call returns here, so only the first caller's Context and settings take effect.
        if (imageLoader.isInited()) {
            return;
        }

        // Defaults for any call that passes no options, such as the one-argument getBitmapByUri;
        // RGB_565 uses two bytes per pixel instead of four, and EXACTLY scales the image down to
        // the target size.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Keeps one decoded size per image URI in the memory cache rather than several.
        config.denyCacheImageMultipleSizesInMemory();
        // 50 * 1024 * 1024 = 52,428,800 bytes, a 50 MB disk cache.
        config.diskCacheSize(50 * 1024 * 1024);
        config.defaultDisplayImageOptions(defaultOptions);
        // Library debug logging follows the app's own logger level.
        if (PPLoggerImpl.isLoggable(Log.DEBUG)) {
            config.writeDebugLogs();
        }
        imageLoader.init(config.build());
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Blocks the calling thread until the load finishes, so call it off the main thread.
     */
    public static Bitmap getBitmapByUri(String imageUri, DisplayImageOptions options) {
        return imageLoader.loadImageSync(imageUri, options);
    }

    public static Bitmap getBitmapByUri(String imageUri) {
        return imageLoader.loadImageSync(imageUri);
    }

    /**
     * The banner preset uses ARGB_8888, which keeps alpha and full colour, and shows the loading
     * drawable both while loading and for an empty URI.
     */
    public static void displayImageBanner(String imageUri, ImageView imageView, ImageLoadingListener listener) {
        if (BANNER_VIEW == null) {
            BANNER_VIEW = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .showImageOnLoading(R.drawable.pp_bg_loading)
                    .showImageForEmptyUri(R.drawable.pp_bg_loading)
                    .build();
        }
        imageLoader.displayImage(imageUri, imageView, BANNER_VIEW, listener);
    }

    /**
     * User images are decoded with an integer subsampling factor and fall back to the default user
     * icon for an empty URI or a failed load.
     */
    public static void displayImageUser(String imageUri, ImageView imageView, ImageLoadingListener listener) {
        if (USER_VIEW == null) {
            USER_VIEW = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.pp_loading_icon_default)
                    .showImageForEmptyUri(R.drawable.pp_user_icon_default)
                    .showImageOnFail(R.drawable.pp_user_icon_default)
                    .build();
        }
        imageLoader.displayImage(imageUri, imageView, USER_VIEW, listener);
    }

    public static void displayImageUserRectangle(Context context, String imageUri, ImageView imageView) {
        if (USER_RECTANGLE_VIEW == null) {
            // The radius is computed from the Context only on the first call: 6dp at density 2.0
            // gives 12 pixels. That value stays in the preset even if a later call passes a
            // Context with another density.
            int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources()
                    .getDisplayMetrics());
            USER_RECTANGLE_VIEW = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.pp_loading_icon_default)
                    .showImageForEmptyUri(R.drawable.pp_user_icon_default)
                    .showImageOnFail(R.drawable.pp_user_icon_default)
                    .displayer(new RoundedBitmapDisplayer(radius))
                    .build();
        }
        // This overload takes no listener, so callers get no load callbacks.
        imageLoader.displayImage(imageUri, imageView, USER_RECTANGLE_VIEW);
    }

    /**
     * Unlike the user presets, this one sets no empty-URI or failure image and no rounded corners.
     */
    public static void displayImageAppRectangle(Context context, String imageUri, ImageView imageView) {
        if (APP_RECTANGLE_VIEW == null) {
            APP_RECTANGLE_VIEW = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.pp_loading_icon_default)
                    .build();
        }
        imageLoader.displayImage(imageUri, imageView, APP_RECTANGLE_VIEW);
    }

    /**
     * Nothing is cached in memory or on disk, so every call fetches and decodes the image again.
     */
    public static void displayImageNoCache(String imageUri, ImageView imageView) {
        if (NO_CACHE_VIEW == null) {
            NO_CACHE_VIEW = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        imageLoader.displayImage(imageUri, imageView, NO_CACHE_VIEW);
    }

    /**
     * Renders the drawable into a square dp-by-dp bitmap: dp 24 at density 3.0 gives a 72 x 72
     * ARGB_8888 bitmap. The int cast truncates fractional pixels, and setBounds stretches the
     * drawable to fill the square whatever its own aspect ratio.
     */
    public static Bitmap drawableToBitmapWithResize(Context context, Drawable d, int dp) {
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
        Bitmap bitmap = Bitmap.createBitmap(pixel, pixel, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, pixel, pixel);
        d.draw(canvas);
        return bitmap;
    }
}
