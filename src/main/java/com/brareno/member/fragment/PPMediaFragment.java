/*
 * Opens the camera or the image picker, chosen by the serializable "mediaType" argument, and
 * returns the file path of the picture as the "value" extra in the host activity's result.
 * onCreate sends the outside request through the activity, and onActivityResult matches the reply
 * by request code. Every path, whether success, cancel, unknown type or error, ends by finishing
 * the host activity.
 */
package com.brareno.member.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.brareno.PPFileProvider;
import com.brareno.R;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPFileUtil;
import com.brareno.member.model.MediaType;
import com.brareno.member.util.PPMediaUtil;

import java.io.File;

public class PPMediaFragment extends Fragment {
    /**
     * These request codes tell onActivityResult which flow produced the reply.
     */
    private final static int RESULT_PICK_FROM_CAMERA = 10;
    private final static int RESULT_PICK_FROM_ALBUM = 11;

    /**
     * Set in onCameraActionStart and read in onActivityResult, because the camera returns no path
     * of its own.
     */
    private File tempFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments there is no media type, so the host closes straight away.
        if(getArguments() == null) {
            getActivity().finish();
            return;
        }

        MediaType type = (MediaType)getArguments().getSerializable("mediaType");
        if(MediaType.ALBUM.equals(type)) {

            // When no app can handle the request, an error dialog is shown and the host closes
            // only when it is dismissed.
            if(false == onAlbumActionStart()) {
                PPDialogUtil.makeConfirmDialog(getActivity(), getString(R.string.pp_profile_image_error_gallery), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                });
            }

        } else if(MediaType.CAMERA.equals(type)) {

            if(false == onCameraActionStart()) {
                PPDialogUtil.makeConfirmDialog(getActivity(), getString(R.string.pp_profile_image_error_camera), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                });
            }

        } else {
            // A null or unrecognized type falls through both equals checks to this branch.
            getActivity().finish();
            return;
        }
    }

    private boolean onCameraActionStart() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //인텐트를 처리할 액티비티가 없으면 실패
        if(intent.resolveActivity(getActivity().getPackageManager()) == null) {
            return false;
        }

        // The camera writes into this temp jpg through a content URI from the provider whose
        // authority is the package name plus ".PPFileProvider".
        tempFile = PPFileUtil.createTempFile(getContext(), "jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PPFileProvider.getUriForFile(getActivity(), getContext().getPackageName()+".PPFileProvider", tempFile));
        getActivity().startActivityForResult(intent, RESULT_PICK_FROM_CAMERA);
        return true;
    }

    private boolean onAlbumActionStart() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);

        //인텐트를 처리할 액티비티가 없으면 실패
        if(intent.resolveActivity(getActivity().getPackageManager()) == null) {
            return false;
        }
        intent.setType("image/*");

        getActivity().startActivityForResult(intent, RESULT_PICK_FROM_ALBUM);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled or failed pick closes the host without setting a result.
        if (Activity.RESULT_OK != resultCode) {
            getActivity().finish();
            return;
        }

        if(RESULT_PICK_FROM_CAMERA == requestCode) {
            // An OK from the camera is trusted only if the temp file was actually written.
            if (!tempFile.exists()) {
                getActivity().finish();
                return;
            }
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("value", tempFile.getAbsolutePath()));
            getActivity().finish();
        } else if(RESULT_PICK_FROM_ALBUM == requestCode) {

            // The picked URI is resolved to a file, which may be null or missing.
            File file = PPMediaUtil.getMediaFileFromUri(getContext(), data.getData());

            if(file == null || false == file.exists()) {
                getActivity().finish();
                return;
            }

            try {
                // The result is the path of the copy that copyFile returns, not the picked file.
                // If copying throws, no result is set, but the host still finishes.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("value", PPFileUtil.copyFile(getContext(), file).getAbsolutePath()));
            } catch(Exception e) {
                e.printStackTrace();
            }

            getActivity().finish();

        } else {
            getActivity().finish();
        }
    }
}
