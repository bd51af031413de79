/*
 * Holds the views of the first campaign row, the same set as a normal row. A finished download is
 * set on the icon only if the icon's tag still equals that URL, so late loads for recycled rows
 * are skipped.
 */
package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.adiscope.core.offerwall.adv.image.ImageLoadListener;

/**
 * Views of the first campaign row, under the recommend title.
 */
public class RecommendTitleViewHolder implements ImageLoadListener {
    public ImageView icon;
    public View campaignTypeView;
    public TextView title;
    public TextView subTitle;
    public TextView reward;
    public int position;

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (url.equals(icon.getTag())) {
            icon.setImageBitmap(bitmap);
        }
    }
}
