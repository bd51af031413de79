package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.image.ImageLoadListener;

/**
 * Downloads an image, keeps it in AdvancedOfferwallActivity.widgetHolder and hands the bitmap to
 * the listener, which binds it if its view still shows the same URL.
 */
public class ImageLoadTask extends FileDownloadTask {

    private final ImageLoadListener listener;

    public ImageLoadTask(ImageView imageView, String url, ImageLoadListener listener) {
        super(url);
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        AdvancedOfferwallActivity.widgetHolder.putBytes(url, bytes);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null) {
            listener.onImageLoaded(url, bitmap);
        }
    }
}
