/*
 * Multipart part that streams a file's bytes, naming the part by the file's name and choosing its
 * Content-Type from the file extension.
 */
package com.brareno.network.multipart;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class PPFilePart extends PPPart {

    private final File file;

    public PPFilePart(String name, File file) {
        super(name);
        this.file = file;
    }

    @Override
    protected String getHeader() {
        return "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: " + getContentType() + "\r\n\r\n";
    }

    private String getContentType() {
        String name = file.getName();
        // Takes the extension after the last dot, lower-cased; a name without a dot gives an empty
        // extension, which has no mapping. Example: photo.JPG gives jpg, which maps to image/jpeg.
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // Unknown extensions fall back to the generic binary type.
        return type != null ? type : "application/octet-stream";
    }

    @Override
    protected long getDataLength() {
        // This must match the bytes writeData sends, because the entity's content length is
        // computed from it before anything is written.
        return file.length();
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The file is closed even when writing fails; the output stream stays open for the
            // remaining parts.
            in.close();
        }
    }

    @Override
    public String toString() {
        return name + "=" + file.getName();
    }
}
