/*
 * Holds the views of a sponsorship row, where the image to load is the main banner instead of an
 * icon. The bitmap is set only while the banner's tag still equals its URL.
 */
package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.adiscope.core.offerwall.adv.image.ImageLoadListener;

/**
 * Views of a sponsorship big-banner row.
 */
public class SponsorshipViewHolder implements ImageLoadListener {
    public ImageView mainImage;
    public View campaignTypeView;
    public TextView title;
    public TextView description;
    public TextView subTitle;
    public TextView reward;
    public int position;

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (url.equals(mainImage.getTag())) {
            mainImage.setImageBitmap(bitmap);
        }
    }
}
