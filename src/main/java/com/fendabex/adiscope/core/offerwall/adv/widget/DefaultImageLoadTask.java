package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

/**
 * Downloads an image, keeps it in AdvancedOfferwallActivity.widgetHolder and sets it on the view
 * if the view is still tagged with the same URL.
 */
public class DefaultImageLoadTask extends FileDownloadTask {

    private final ImageView imageView;

    public DefaultImageLoadTask(ImageView imageView, String url) {
        super(url);
        this.imageView = imageView;
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        AdvancedOfferwallActivity.widgetHolder.putBytes(url, bytes);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null && url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
