package com.fendabex.adiscope.core.offerwall.adv.image;

import android.graphics.Bitmap;

/**
 * Told when an image has been downloaded. The view holders implement it and bind the bitmap only
 * if their image view is still tagged with that URL, so a recycled row never gets a stale image.
 */
public interface ImageLoadListener {
    void onImageLoaded(String url, Bitmap bitmap);
}
