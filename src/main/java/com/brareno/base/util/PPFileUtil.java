/*
 * Reads and writes small text files in the app's private files directory, copies files into the
 * external pp_temp directory, and Base64-encodes whole files. Every text read goes through
 * readSingleLine, so only the first line of a file is ever returned. The read helpers log failures
 * and return null instead of throwing. The copy and Base64 methods log, then rethrow IOException.
 */
package com.brareno.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.List;
import java.util.Locale;

/**
 * private app 저장 공간:
 * - 항상 사용 가능하며, 시스템이 이들 파일에 접근 권한을 다른 app 에게 부여하지 않는다.
 * - 사용자가 app 을 uninstall 하면 이곳에 저장된 파일은 시스템에 의해 자동으로 삭제 된다.
 * public app 저장 공간:
 * - 미디어 파일이나, 다운받은 document 와 같이, 다른 app 들이 스캔할 수 있는 파일들이 들어간다.
 * - app 이 uninstall 되어도 파일은 계속 유지 된다.
 */
public class PPFileUtil {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPFileUtil.class);

    /**
     * app 안전 저장 공간 중 특정 파일의 string 내용을 읽어 온다.
     */
    public static String getFileStringFromAppContext(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            // Checking fileList first lets a missing file yield null without an exception from
            // openFileInput.
            String[] list = context.fileList();
            if (list != null) {
                for (String f : list) {
                    if (f.equals(fileName)) {
                        inputStream = context.openFileInput(fileName);
                        logger.d("got file from local app");
                        return readSingleLine(inputStream);
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including a read error rethrown by readSingleLine, is logged and turned
            // into a null result.
            logger.e(e);
        } finally {
            PPStreamUtil.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * 인스톨 된 다른 app 안전 저장 공간 중 특정 파일의 string 내용을 읽어 온다.
     */
    public static String getFileStringFromOtherAppContext(Context context, String fileName) {
        // The lookup returns the first matching file found among non-system apps, in the order the
        // package manager lists them.
        File f = getFileFromInstallApp(context, fileName);
        if (f != null) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(f);
                logger.d("got file from other app %s", f.getAbsolutePath());
                return readSingleLine(inputStream);
            } catch (Throwable e) {
                logger.e(e);
            } finally {
                PPStreamUtil.closeQuietly(inputStream);
            }
        }
        return null;
    }

    public static void writeStringToAppContextFile(Context context, String fileName, String content) {
        OutputStream os = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;

        try {
            // MODE_PRIVATE replaces any existing content instead of appending.
            os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(os, "utf-8");
            bw = new BufferedWriter(osw);
            bw.write(content);
        } catch (Exception e) {
            logger.e("failed to write content to file: %s", e);
        } finally {
            // The writer chain is closed from the outermost layer in, and closing bw also flushes
            // the buffered text to the file.
            PPStreamUtil.closeQuietly(bw);
            PPStreamUtil.closeQuietly(osw);
            PPStreamUtil.closeQuietly(os);
        }
    }

    /**
     * 인풋 스트림에서 한 줄을 읽어 온다.
     */
    private static String readSingleLine(InputStream is) throws Exception {
        Reader r = null;
        BufferedReader br = null;
        try {
            r = new InputStreamReader(is);
            br = new BufferedReader(r);
            // Returns null for an empty file, and never includes the line terminator.
            return br.readLine();
        } catch (Exception e) {
            logger.e("falied to read content from input stream", e);
            throw e;
        } finally {
            PPStreamUtil.closeQuietly(br);
            PPStreamUtil.closeQuietly(r);
        }
    }

    private static File getFileFromInstallApp(Context context, String fileName) {
        // Takes the files directory's path relative to the app's data directory, e.g. filesDir
        // "/data/user/0/com.a/files" and dataDir "/data/user/0/com.a" give "/files". That suffix
        // is then appended to each other app's dataDir.
        String relativePath = context.getFilesDir().getAbsolutePath()
                .substring(context.getApplicationInfo().dataDir.length());
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo installedApp : installedApps) {
            // Apps with FLAG_SYSTEM set are skipped.
            if ((installedApp.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                File file = new File(installedApp.dataDir + relativePath, fileName);
                logger.d("search file in %s", installedApp.dataDir);
                if (file.exists()) {
                    logger.d("searched file in %s", installedApp.dataDir);
                    return file;
                }
            }
        }
        return null;
    }

    public static File copyFile(Context context, File srcFile) throws IOException {
        // The copy keeps the source's file name, so copying two files with the same name leaves
        // only the later one.
        File tempFile = createCopyFile(context, srcFile.getName());
        copyFile(srcFile, tempFile);
        return tempFile;
    }

    public static File createCopyFile(Context context, String fileName) {
        // getExternalFilesDir creates the pp_temp directory when it is missing. deleteFile removes
        // any earlier copy so the new copy starts from an empty file.
        File dstFile = new File(context.getExternalFilesDir("pp_temp"), fileName);
        deleteFile(dstFile); // 이전 파일 삭제
        return dstFile;
    }

    public static File createTempFile(Context context, String ext) {
        // The name is only the current millisecond plus the extension, so two calls in the same
        // millisecond return the same path.
        return new File(context.getExternalFilesDir("pp_temp"), Long.toString(System.currentTimeMillis()) + "." + ext);
    }

    public static String getFileExt(String fileName) {
        // Takes the text after the last dot and lowercases it: "Photo.JPG" gives "jpg". A name
        // with no dot gives the whole name lowercased, since lastIndexOf returns -1 and the
        // substring starts at 0.
        return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
    }

    private static void copyFile(File source, File dest) throws IOException {
        // The input is opened before the try, so a missing source throws before any destination
        // file is created.
        InputStream is = new FileInputStream(source);
        OutputStream os = null;
        try {
            os = new FileOutputStream(dest);
            int readCount = 0;
            byte[] buffer = new byte[8192];
            // read returns -1 only at end of stream, which ends the loop. Each chunk of up to 8192
            // bytes is written exactly as read.
            while ((readCount = is.read(buffer)) >= 0) {
                os.write(buffer, 0, readCount);
            }
        } catch (Exception e) {
            logger.e(e);
            throw e;
        } finally {
            PPStreamUtil.closeQuietly(is);
            PPStreamUtil.closeQuietly(os);
        }
    }

    public static boolean deleteFile(File file) {
        if (!file.exists()) {
            return true;
        }
        return file.delete();
    }

    public static String fileToStringAsBase64(File file) throws IOException {

        String result = new String();
        ByteArrayOutputStream byteBuffer = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            // The whole file is buffered in memory before encoding, so memory use grows with file
            // size.
            while ((len = fis.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }

            // byte[] 값을 Base64로 인코딩한다.
            byte[] data = byteBuffer.toByteArray();

            // NO_WRAP keeps the Base64 output on one line with no line breaks.
            result = Base64.encodeToString(data, Base64.NO_WRAP);

        } catch (IOException e) {
            logger.e(e);
            throw e;
        } finally {
            PPStreamUtil.closeQuietly(fis);
            PPStreamUtil.closeQuietly(byteBuffer);
        }
        return result;
    }
}
