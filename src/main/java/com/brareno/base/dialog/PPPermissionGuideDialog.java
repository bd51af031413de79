/*
 * Shows a full-screen guide for permissions that were denied. On Android P and later, onCreate
 * extends the window into the display cutout. It then sets the layout, hands the back key to
 * PPDialogUtil and stops outside touches from closing the dialog. Two texts are filled with the
 * app name, and the contacts, phone and storage rows are revealed when their group names appear in
 * the denied list. The allow button dismisses the dialog and calls the callback's onComplete.
 */
package com.brareno.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.util.PPDialogUtil;

import java.util.List;

public class PPPermissionGuideDialog extends Dialog {

    /**
     * Used for string lookups; kept as passed, separately from the dialog's own getContext.
     */
    private Context context;

    private final List<String> deniedPermissions;
    private final PPCallback<Void> callback;

    public PPPermissionGuideDialog(Context context, List<String> deniedPermissions, PPCallback<Void> callback) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        this.context = context;
        this.deniedPermissions = deniedPermissions;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cutout mode field exists only from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getWindow() != null) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            //noinspection deprecation
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.pp_dialog_permission_guide);

        PPDialogUtil.disableBackKey(this);
        setCanceledOnTouchOutside(false);

        onInitUI();
        onInitListener();
    }

    private void onInitUI() {
        String appName = PPApp.getAppName();
        ((TextView) findViewById(R.id.pp_tv_title_detail)).setText(context.getString(R.string.pp_permission_guide_title_detail, appName));
        ((TextView) findViewById(R.id.pp_tv_bottom_detail)).setText(context.getString(R.string.pp_permission_guide_bottom_detail, appName));

        // converterGroup turns the denied permissions into a string of group labels, and each row
        // is revealed when its localised label occurs in it; unmatched rows keep the visibility
        // set in the layout.
        String permissions = PPPermissionManager.converterGroup(getContext(), deniedPermissions.toArray(new String[0]));
        if (permissions.contains(context.getString(R.string.pp_permission_contacts))) findViewById(R.id.pp_contact).setVisibility(View.VISIBLE);
        if (permissions.contains(context.getString(R.string.pp_permission_phone))) findViewById(R.id.pp_call).setVisibility(View.VISIBLE);
        if (permissions.contains(context.getString(R.string.pp_permission_storage))) findViewById(R.id.pp_storage).setVisibility(View.VISIBLE);
    }

    private void onInitListener() {
        findViewById(R.id.pp_btn_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComplete();
            }
        });
    }

    /**
     * Dismisses before calling back; the callback has no null check, so one must be supplied.
     */
    private void onComplete() {
        dismiss();
        callback.onComplete();
    }
}
