package com.brareno.base.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPPermissionSettingDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPPermissionException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPPermissionManager;

import java.util.List;

/**
 * Fragment that process permission checking.
 * <p>
 * This fragment requests the denied permissions once. If permissions are
 * required and one is still denied, it displays a dialog that leads the user
 * to the application settings; otherwise it finishes with fail.
 * </p>
 */
public class PPPermissionFragment extends Fragment {

    // Codes for requestPermissions and startActivityForResult(for system permission settings)
    private final static int REQUEST_PERMISSION_REQUEST_CODE = 7;
    /**
     * Separates the permission request from the return from system settings, which triggers a
     * re-check.
     */
    private final static int REQUEST_PERMISSION_SETTING_CODE = 8;

    protected static PPLogger logger = PPLoggerFactory.getLogger(PPPermissionFragment.class);

    private String[] mRequestedPermissions;

    private boolean mRequired;
    private boolean isOnce;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written back into the arguments so that onCreate after recreation reads the current
        // isOnce. That flag is already false once the request is made, so recreation does not
        // prompt again.
        getArguments().putStringArray("requestedPermissions", mRequestedPermissions);
        getArguments().putBoolean("required", mRequired);
        getArguments().putBoolean("isOnce", isOnce);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get permissions and required option from argument
        mRequestedPermissions = getArguments().getStringArray("requestedPermissions");
        mRequired = getArguments().getBoolean("required");
        // Defaults to true, so a fresh fragment requests the denied permissions exactly once.
        isOnce = getArguments().getBoolean("isOnce", true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Request permissions

        List<String> deniedPermissions = PPPermissionManager.getDeniedPermissions(getActivity(),
                mRequestedPermissions);
        // Call onSuccess() if all requested permissions are already allowed
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            onSuccess();
        } else {
            // If the request was already made, nothing happens here. The outcome then comes from
            // onRequestPermissionsResult or the return from settings.
            if (isOnce) {
                // Cleared before requesting, so a save during the system dialog keeps it false.
                isOnce = false;
                PPPermissionFragment.this.requestPermissions(deniedPermissions.toArray(new String[0]), REQUEST_PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        logger.d("after requestPermission, onRequestPermissionsResult");
        // The outcome re-reads the state of all requested permissions rather than using
        // grantResults.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check if all requested permissions are granted or not
        // If permission request is required, display application setting
        // dialog if a permission is denied.
        if (mRequired) {
            checkRequiredPermissions(mRequestedPermissions);
        } else {
            checkNonRequiredPermissions(mRequestedPermissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.d(String.format("onActivityResult requestCode : %s, resultCode : %s", requestCode, resultCode));
        switch (requestCode) {
            case REQUEST_PERMISSION_SETTING_CODE:
                // Re-checking after settings reopens the dialog while anything is still denied.
                // This repeats until all are granted or the user declines.
                checkRequiredPermissions(mRequestedPermissions);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Check status of granted each permission. When a denied permission is
     * found, open permission setting dialog. If all permissions are granted,
     * success and finish.
     *
     * @param requestedPermissions Array of permissions to check.
     */
    private void checkRequiredPermissions(String[] requestedPermissions) {
        logger.d("checkRequiredPermissions");
        List<String> deniedPermissions = PPPermissionManager.getDeniedPermissions(getActivity(), requestedPermissions);
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            onSuccess();
        } else {
            openPermissionSettingDialog(deniedPermissions.toArray(new String[0]));
        }
    }

    private void checkNonRequiredPermissions(String[] requestedPermissions) {
        logger.d("checkNonRequiredPermissions");
        List<String> deniedPermissions = PPPermissionManager.getDeniedPermissions(getActivity(), requestedPermissions);
        if (deniedPermissions.isEmpty()) {
            onSuccess();
        } else {
            onFail(deniedPermissions.toArray(new String[0]));
        }
    }

    /**
     * open permission setting dialog
     *
     * @param deniedPermissions
     */
    private void openPermissionSettingDialog(final String[] deniedPermissions) {
        logger.d("openPermissionSettingDialog");
        // Accepting leads to the app settings; declining finishes with a failure listing the
        // denied permissions.
        PPPermissionSettingDialog dialog = new PPPermissionSettingDialog(getActivity(), deniedPermissions, new PPCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                openApplicationDetailSetting();
            }

            @Override
            public void onFail(PPException e) {
                PPPermissionFragment.this.onFail(deniedPermissions);
            }
        });
        dialog.show();
    }

    /**
     * Open application detail setting activity if user requests it.
     */
    private void openApplicationDetailSetting() {
        // Falls back to the fragment's context if there is no application context.
        Context context = getContext().getApplicationContext();
        if (context == null) {
            context = getContext();
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            startActivityForResult(intent, REQUEST_PERMISSION_SETTING_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Used when the app detail screen cannot be opened. The result still arrives under the
            // settings code, so the re-check runs either way.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), REQUEST_PERMISSION_SETTING_CODE);
        }
    }

    /**
     * Called when user select or already selected all permissions.
     */
    private void onSuccess() {
        // Success finishes the host activity with RESULT_OK and no data.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Called when user denys a permission.
     */
    private void onFail(String[] deniedPermissions) {
        Intent result = new Intent();
        // Failure finishes with RESULT_CANCELED and a PPPermissionException under "exception".
        result.putExtra("exception", new PPPermissionException(deniedPermissions));
        getActivity().setResult(Activity.RESULT_CANCELED, result);
        getActivity().finish();
    }
}
