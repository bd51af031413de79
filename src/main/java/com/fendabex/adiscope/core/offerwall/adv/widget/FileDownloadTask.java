/*
 * Downloads the whole body at a URL on the AsyncTask background thread and returns it as a byte
 * array, or null after logging when anything fails.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.os.AsyncTask;

import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.util.DesignUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<Void, Void, byte[]> {

    public String url;

    public FileDownloadTask(String url) {
        this.url = url;
    }

    @Override
    protected byte[] doInBackground(Void... param) {
        return download(param);
    }

    protected byte[] download(Void... param) {

        try {
            final URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            try (InputStream is = connection.getInputStream()) {
                return DesignUtil.inputStreamToByteArray(is);
            }
        } catch (Throwable e) {
            // The local URL is out of scope in this catch, so url here is the field string. Every
            // Throwable, a malformed URL included, ends here and makes the task return null.
            Logger.d("FileDownloadTask error. url : " + url + ", error : " + e);
        }
        return null;
    }

}
