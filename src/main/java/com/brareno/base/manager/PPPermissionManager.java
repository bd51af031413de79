/*
 * Checks this process's runtime grants, lists the missing ones, turns permissions into readable
 * group names for messages, and requests missing ones by starting PPActivity with
 * PPPermissionFragment. The result comes back through PPCallbackManager under a request code
 * registered just before the start, so the callback fires only when the starting activity passes
 * its onActivityResult on to PPCallbackManager.
 */
package com.brareno.base.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.fragment.PPPermissionFragment;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDialogUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permission helpers. grantPermissions runs PPPermissionFragment in a PPActivity for the
 * permissions not granted yet.
 */
public class PPPermissionManager {

    public static boolean hasPermission(Context context, String permission) {
        // A null context or permission counts as not granted, so getDeniedPermissions lists a null
        // entry as denied.
        if (context == null || permission == null) {
            return false;
        }
        // Checks against this app's own pid and uid, so the answer is this app's grant and not
        // that of a calling process.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The permissions of the list that are not granted, in order. Never null.
     */
    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        // A null array gives an empty list, which makes grantPermissions report success at once.
        if (permissions == null) {
            return denied;
        }
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * The user-facing group names of the permissions (pp_permission_contacts/phone/storage; the
     * bare permission name for others), each once, comma separated.
     */
    public static String converterGroup(Context context, String[] permissions) {
        // A LinkedHashSet keeps first-seen order and drops repeats: READ_CONTACTS, GET_ACCOUNTS
        // and CAMERA give the contacts label once, then "CAMERA".
        Set<String> groups = new LinkedHashSet<>();
        if (permissions != null) {
            for (String permission : permissions) {
                groups.add(groupName(context, permission));
            }
        }
        return TextUtils.join(", ", groups);
    }

    private static String groupName(Context context, String permission) {
        if (Manifest.permission.READ_CONTACTS.equals(permission)
                || Manifest.permission.WRITE_CONTACTS.equals(permission)
                || Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            return context.getString(R.string.pp_permission_contacts);
        }
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)
                || Manifest.permission.READ_PHONE_NUMBERS.equals(permission)
                || Manifest.permission.CALL_PHONE.equals(permission)) {
            return context.getString(R.string.pp_permission_phone);
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return context.getString(R.string.pp_permission_storage);
        }
        // The text after the last dot: "android.permission.CAMERA" gives "CAMERA", and a string
        // with no dot is kept whole because lastIndexOf returns -1.
        return permission.substring(permission.lastIndexOf('.') + 1);
    }

    /**
     * onSuccess(null) at once when every permission is granted. Otherwise a non-empty message is
     * shown first, then PPPermissionFragment asks for the denied ones: success when all are
     * granted, else onFail with a PPPermissionException.
     */
    public static void grantPermissions(final Activity activity, final String[] permissions, final boolean required,
                                        String message, final PPCallback<Void> callback) {
        // The check runs on the whole array, and when any permission is missing the whole array,
        // granted ones included, is handed to the fragment.
        if (getDeniedPermissions(activity, permissions).isEmpty()) {
            callback.onSuccess(null);
            return;
        }

        if (TextUtils.isEmpty(message)) {
            startPermissionFragment(activity, permissions, required, callback);
        } else {
            // The fragment starts only from this click listener, so the request waits until the
            // user answers the confirm dialog.
            PPDialogUtil.makeConfirmDialog(activity, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startPermissionFragment(activity, permissions, required, callback);
                }
            });
        }
    }

    private static void startPermissionFragment(Activity activity, String[] permissions, boolean required, PPCallback<Void> callback) {
        Intent intent = new Intent(activity, PPActivity.class);
        // "content" names the fragment class PPActivity shows, and "bundle" carries that
        // fragment's arguments.
        intent.putExtra("content", PPPermissionFragment.class.getName());
        intent.putExtra("bundle", new PPArguBundle().putStringArray("requestedPermissions", permissions)
                .putBoolean("required", required).getBundle());
        // The callback is stored under a fresh request code, which is how PPCallbackManager finds
        // it again when the result arrives.
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(callback));
    }
}
