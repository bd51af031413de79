/*
 * Holds the views of one history row. A downloaded icon is bound only when the icon view's tag
 * still equals the loaded URL, so a row recycled for another item ignores a late download.
 */
package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.adiscope.core.offerwall.adv.image.ImageLoadListener;

/**
 * Views of a history row.
 */
public class ItemViewHolder implements ImageLoadListener {
    public ImageView ivIcon;
    public TextView tvTitle;
    public TextView tvSubTitle;
    public TextView tvReward;
    public TextView tvDate;
    public TextView tvInquiry;
    public View viewCampaignType;
    public int position;

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        if (url.equals(ivIcon.getTag())) {
            ivIcon.setImageBitmap(bitmap);
        }
    }
}
