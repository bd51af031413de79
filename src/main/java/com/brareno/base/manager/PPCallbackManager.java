package com.brareno.base.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.io.Serializable;

/**
 * Keeps the callbacks of SDK screens started with startActivityForResult. registerCallback gives
 * the request code; the activity that started the screen hands its result to onActivityResult
 * (PPActivity does it for screens it starts; a game's own activity calls it from its
 * onActivityResult).
 */
public class PPCallbackManager {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPCallbackManager.class);

    /**
     * Request codes stay within 16 bits (FragmentActivity refuses larger ones) and above the small
     * codes that screens use for their own requests.
     */
    private static final int FIRST_REQUEST_CODE = 0x1000;
    private static final int LAST_REQUEST_CODE = 0xFFFF;

    private static final SparseArray<PPCallback<?>> callbacks = new SparseArray<>();
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    public static synchronized int registerCallback(PPCallback<?> callback) {
        int requestCode = nextRequestCode;
        nextRequestCode = requestCode >= LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : requestCode + 1;
        callbacks.put(requestCode, callback);
        return requestCode;
    }

    /**
     * Delivers a screen's result to the callback registered under requestCode and forgets it.
     * An "exception" extra is a failure whatever the result code; RESULT_OK gives the "value"
     * extra (or null); any other result is a cancel.
     *
     * @return false when no callback is registered under requestCode
     */
    @SuppressWarnings("unchecked")
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        final PPCallback<Object> callback;
        synchronized (PPCallbackManager.class) {
            callback = (PPCallback<Object>) callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            callbacks.remove(requestCode);
        }
        logger.d("onActivityResult requestCode : %d, resultCode : %d", requestCode, resultCode);

        Serializable exception = data != null ? data.getSerializableExtra("exception") : null;
        callback.onComplete();
        if (exception instanceof PPException) {
            callback.onFail((PPException) exception);
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(data != null && data.getExtras() != null ? data.getExtras().get("value") : null);
        } else {
            callback.onFail(new PPCancelException());
        }
        return true;
    }
}
