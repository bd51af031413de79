/*
 * Stream helpers. The closeQuietly overloads close a stream, reader or writer, ignore null and log
 * close errors instead of throwing. The read and gzip helpers call them in finally blocks, so
 * resources are released on both success and exception.
 */
package com.brareno.base.util;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PPStreamUtil {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPStreamUtil.class);

	/**
	 * Decodes with the platform default charset, 2048 chars at a time, until the end of the
	 * stream. Closing the wrappers in finally also closes the caller's stream.
	 */
	public static String readStreamToString(InputStream is) throws IOException {
		BufferedInputStream bis = null;
		InputStreamReader in = null;
		try {
            bis = new BufferedInputStream(is);
			in = new InputStreamReader(bis);

			StringBuilder b = new StringBuilder();
			char[] buf = new char[2048];
			int n;
			while ((n = in.read(buf)) != -1) {
				b.append(buf, 0, n);
			}
			return b.toString();
		} finally {
            closeQuietly(bis);
			closeQuietly(in);
		}
	}

	public static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			    logger.e("close input stream failed", e);
			}
		}
	}
	
	public static void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (Exception e) {
                logger.e("close output stream failed", e);
            }
		}
	}
	
	public static void closeQuietly(Reader reader) {
		if (reader != null) {
			try {
			    reader.close();
			} catch (Exception e) {
                logger.e("close reader failed", e);
            }
		}
	}
	
	public static void closeQuietly(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                logger.e("close writer failed", e);
            }
        }
    }
	
	/**
	 * Sizing the buffer to the input length means data that compresses smaller never grows it. The
	 * result is a complete gzip stream with header and trailer.
	 */
	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(data.length);
		GZIPOutputStream zipStream = new GZIPOutputStream(byteStream);
		try {
			zipStream.write(data);
			// Closing the gzip stream writes its trailer before the bytes are taken; setting it to
			// null keeps the finally block from closing it again.
			zipStream.close();
			zipStream = null;
			return byteStream.toByteArray();
		} finally {
			closeQuietly(zipStream);
			closeQuietly(byteStream);
		}
	}

	private static byte[] decompress(byte[] data) throws IOException {
		ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
		GZIPInputStream gzipInput = new GZIPInputStream(byteInput, 1024);
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int size;

			while ((size = gzipInput.read(buf)) != -1) {
				byteOutStream.write(buf, 0, size);
			}
			return byteOutStream.toByteArray();
		} finally {
			closeQuietly(gzipInput);
			closeQuietly(byteInput);
		}
	}

}
