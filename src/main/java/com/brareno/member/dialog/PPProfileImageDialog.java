package com.brareno.member.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.dialog.PPDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPImageUtil;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.model.MediaType;
import com.brareno.member.util.PPMediaUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Picks the profile image: one of the server's images, or a photo from the gallery or camera that
 * is uploaded. The callback gets the new image URL.
 */
public class PPProfileImageDialog extends PPDialog {

    private final List<String> imageUrls;
    private final PPCallback<String> callback;

    public PPProfileImageDialog(Context context, List<String> imageUrls, PPCallback<String> callback) {
        super(context);
        this.imageUrls = imageUrls;
        this.callback = callback;
        setTitle(R.string.pp_profile_image);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_profile_image;
    }

    @Override
    protected void onCreateView() {
        LinearLayout llImages = (LinearLayout) findViewById(R.id.pp_ll_images);
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.pp_img_profile_middle);
        if (imageUrls != null) {
            for (final String url : imageUrls) {
                ImageView image = new ImageView(mContext);
                image.setContentDescription(url);
                PPImageUtil.displayImageUserRectangle(mContext, url, image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateImageUrl(url);
                    }
                });
                llImages.addView(image, new LinearLayout.LayoutParams(size, size));
            }
        }
        findViewById(R.id.pp_btn_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMedia(MediaType.ALBUM);
            }
        });
        findViewById(R.id.pp_btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMedia(MediaType.CAMERA);
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onFail(new PPCancelException());
            }
        });
    }

    private void updateImageUrl(final String url) {
        PPCallbackDialog<Boolean> dialog = new PPCallbackDialog<Boolean>(mContext, null) {
            @Override
            public void onSuccess(Boolean result) {
                dismiss();
                callback.onSuccess(url);
            }

            @Override
            public void onFail(PPException e) {
                PPMemberError.showErrorDialog(mContext, e);
            }
        };
        dialog.setTask(PPMemberApi.requestImageUpdate(url, dialog));
    }

    private void pickMedia(MediaType mediaType) {
        // A cancelled pick leaves this dialog open to choose again.
        PPMediaUtil.openMediaChooser((Activity) mContext, mediaType, new PPCallback<Object>() {
            @Override
            public void onSuccess(Object path) {
                if (path != null) {
                    uploadImage(new File((String) path));
                }
            }
        });
    }

    private void uploadImage(File file) {
        PPCallbackDialog<Map<String, String>> dialog = new PPCallbackDialog<Map<String, String>>(mContext, null) {
            @Override
            public void onSuccess(Map<String, String> result) {
                dismiss();
                callback.onSuccess(result.get("profile_img_url"));
            }

            @Override
            public void onFail(PPException e) {
                PPMemberError.showErrorDialog(mContext, e);
            }
        };
        dialog.setTask(PPMemberApi.requestImageFileUpdate(file, dialog));
    }
}
