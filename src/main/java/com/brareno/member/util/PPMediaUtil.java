package com.brareno.member.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.brareno.PPActivity;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPFileUtil;
import com.brareno.member.fragment.PPMediaFragment;
import com.brareno.member.model.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image picking: opens the camera or gallery (PPMediaFragment) and turns a picked Uri into a file.
 */
public class PPMediaUtil {

    /**
     * The callback gets the absolute path (String) of the picked image; closing without a pick is
     * a cancel.
     */
    public static void openMediaChooser(Activity activity, MediaType mediaType, PPCallback<Object> callback) {
        Intent intent = new Intent(activity, PPActivity.class);
        intent.putExtra("content", PPMediaFragment.class.getName());
        intent.putExtra("bundle", new PPArguBundle().putSerializable("mediaType", mediaType).getBundle());
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(callback));
    }

    /**
     * A file Uri gives its file; a content Uri its media file path when readable, else a copy of
     * its content in the app's files. Null when nothing can be read.
     */
    public static File getMediaFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                File file = new File(cursor.getString(0));
                if (file.canRead()) {
                    return file;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            File file = PPFileUtil.createTempFile(context, "jpg");
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
