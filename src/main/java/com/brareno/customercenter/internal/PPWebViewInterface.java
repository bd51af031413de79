/*
 * A JavaScript bridge for the support web page. The page calls openMediaChooser with JSON options.
 * A static flag keeps a second chooser from opening while one is pending. The picked album file
 * must be non-empty, have a listed extension and fit the size limits; any failure is reported
 * through a page alert. An accepted file is Base64-encoded and handed to the page's
 * receiveImagePackets function in numbered chunks.
 */
package com.brareno.customercenter.internal;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPAvoidingMultiClickUtil;
import com.brareno.base.util.PPFileUtil;
import com.brareno.base.util.PPWebViewUtil;
import com.brareno.member.model.MediaType;
import com.brareno.member.util.PPMediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPWebViewInterface {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPWebViewInterface.class);

    private Activity activity;
    private WebView webView;

    public PPWebViewInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void openMediaChooser(String json) {
        logger.d("openMediaChooser(%s)", json);

        try {
            // The static flag is shared with PPAvoidingMultiClickUtil; it is cleared only in the
            // chooser callback's onComplete.
            if (PPAvoidingMultiClickUtil.uploadButtonDisableForCustomCenter) {
                return;
            }
            PPAvoidingMultiClickUtil.uploadButtonDisableForCustomCenter = true;

            JSONObject object = new JSONObject(json);
            // A missing fileSupportExts array makes checkCorrectExtension reject every file. Size
            // defaults are a 0-byte minimum and a 3 MiB maximum (3,145,728 bytes). Each message
            // falls back to the built-in text when its key is absent.
            final JSONArray fileSupportExts = object.optJSONArray("fileSupportExts");
            final long minFileSize = object.optLong("minFileSize", 0);
            final long maxFileSize = object.optLong("maxFileSize", 3 * 1024 * 1024);
            final String msgFileNull = object.optString("msgFileNull", "파일 선택에 실패하였습니다.");
            final String msgFileSupportExts = object.optString("msgFileSupportExts", "업로드 할 수 없는 파일 형식입니다.");
            final String msgMinFileSize = object.optString("msgMinFileSize", "업로드 할 수 없는 파일입니다.(0MB)");
            final String msgMaxFileSize = object.optString("msgMaxFileSize", "파일의 용량이 3MB를 초과하였습니다.");

            PPMediaUtil.openMediaChooser(activity, MediaType.ALBUM, new PPCallback<Object>() {
                @Override
                public void onComplete() {
                    // Clearing the flag lets the page open the chooser again.
                    PPAvoidingMultiClickUtil.uploadButtonDisableForCustomCenter = false;
                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        //파일 선택을 하지 않은 경우
                        if (result == null || TextUtils.isEmpty(result.toString())) {
                            PPWebViewUtil.callJavascript(webView, String.format("alert('%s');", msgFileNull));
                            return;
                        }

                        //확장자 체크
                        String ext = PPFileUtil.getFileExt(result.toString());
                        logger.d("openMediaChooser file extension:%s", ext);
                        if (!checkCorrectExtension(fileSupportExts, ext)) {
                            PPWebViewUtil.callJavascript(webView, String.format("alert('%s');", msgFileSupportExts));
                            return;
                        }

                        //사이즈 체크
                        File file = new File(result.toString());
                        long size = file.length();
                        logger.d("openMediaChooser file size:%d", size);
                        // The minimum is exclusive and the maximum inclusive. With the defaults, a
                        // 0-byte file (or a path with no file, whose length reads as 0) is
                        // rejected, exactly 3,145,728 bytes passes, and 3,145,729 fails.
                        if (size <= minFileSize) {
                            PPWebViewUtil.callJavascript(webView, String.format("alert('%s');", msgMinFileSize));
                            return;
                        }
                        if (size > maxFileSize) {
                            PPWebViewUtil.callJavascript(webView, String.format("alert('%s');", msgMaxFileSize));
                            return;
                        }

                        String fileName = file.getName();
                        String data = PPFileUtil.fileToStringAsBase64(file);
                        // The Base64 text is split into chunks of 1,000,000 characters.
                        sendBase64Packet(fileName, 1000000, data);

                    } catch (Exception e) {
                        logger.d("openMediaChooser onSuccess error:%s", e);
                        PPWebViewUtil.callJavascript(webView, "alert('일시적 오류입니다. 잠시 후 다시 접속해주세요.');");
                    }
                }
            });

        } catch (Exception e) {
            logger.d("openMediaChooser error:%s", e);
            PPWebViewUtil.callJavascript(webView, "alert('일시적 오류입니다. 잠시 후 다시 접속해주세요');");
        }
    }

    /**
     * Compares extensions ignoring case, so "JPG" matches "jpg". A null array always returns
     * false.
     */
    private boolean checkCorrectExtension(JSONArray fileSupportExts, String fileExt) throws JSONException {
        if (fileSupportExts == null) {
            return false;
        }

        boolean isCorrect = false;
        for (int i = 0; i < fileSupportExts.length(); i++) {
            if (fileSupportExts.getString(i).equalsIgnoreCase(fileExt)) {
                isCorrect = true;
                break;
            }
        }
        return isCorrect;
    }

    /**
     * Cuts the string into consecutive pieces of divLength characters, with the last piece
     * shorter. For example, 2,500,000 characters split into pieces of 1,000,000, 1,000,000 and
     * 500,000. An empty string gives an empty list.
     */
    private List<String> divideBase64ByLength(String src, int divLength) {
        List<String> splitArray = new ArrayList<String>();
        for (int startIndex = 0; startIndex < src.length(); startIndex += divLength) {
            int endIndex = startIndex + divLength;
            String splitStr = src.substring(startIndex, Math.min(endIndex, src.length()));
            splitArray.add(splitStr);
        }
        return splitArray;
    }

    /**
     * Each chunk is sent together with the total count and its zero-based index, so the page can
     * put the chunks back in order. The file name is quoted through toJsString. Empty data
     * produces no calls.
     */
    private void sendBase64Packet(String fileName, int packetSize, String base64Data) {
        List<String> packetList = divideBase64ByLength(base64Data, packetSize);
        int packetCount = packetList.size();

        logger.d(String.format("sendBase64Packet(fileName:%s, packetSize:%d, packetCount:%d)", fileName, packetSize, packetCount));
        for (int i = 0; i < packetCount; i++) {
            String packet = packetList.get(i);
            PPWebViewUtil.callJavascript(webView, String.format("receiveImagePackets(%s,%d,%d,\"%s\");", toJsString(fileName), packetCount, i, packet));
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }
}
