/*
 * Asks the system for those permissions from the "Permission" extra that are not yet granted, then
 * broadcasts the unit id under OfferwallAdImpl's class name and closes. The broadcast goes out
 * after the system dialog answers, or at once when nothing is missing or the device is below API
 * 23. Grant results are not inspected here, so the receiver checks again. If CoreManager reports
 * no activity, it finishes without broadcasting.
 */
package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.fendabex.adiscope.core.CoreManager;

import java.util.ArrayList;

/**
 * Permission관리 Activity
 * <p>
 * Offerwall에서 필요로 하는 Permission을 관리하는 Activity
 */
public class PermissionMgmtActivity extends Activity {
    ArrayList<String> permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity가 없으면 의미가 없음.
        if (!CoreManager.getInstance().hasActivity()) {
            finish();
            return;
        }

        permissions = getIntent().getStringArrayListExtra("Permission");
        requestMissingPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Activity가 없으면 의미가 없음.
        if (!CoreManager.getInstance().hasActivity()) {
            finish();
            return;
        }

        String unitId = getIntent().getStringExtra("BUNDLE_UNIT_ID");
        sendResultBroadcast(unitId);
        finish();
    }

    void requestMissingPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> missingPermissions = new ArrayList<>();

            // Only permissions not yet granted are asked for, so a fully granted list skips the
            // system dialog.
            for (String permission : permissions) {
                // 퍼미션 체크
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }

            // 퍼미션 요청
            String[] permissionArray = new String[missingPermissions.size()];

            for (int i = 0; i < missingPermissions.size(); i++) {
                permissionArray[i] = missingPermissions.get(i);
            }

            // Request code 0 is not compared in onRequestPermissionsResult; any answer leads to
            // the broadcast.
            if (permissionArray.length != 0) {
                // 요청하고 응답을 받을때까지 기다림
                requestPermissions(permissionArray, 0);
                return;
            }
        }
        // Nothing to ask: answer at once and close, so the caller's flow goes on.
        sendResultBroadcast(getIntent().getStringExtra("BUNDLE_UNIT_ID"));
        finish();
    }

    void sendResultBroadcast(String unitId) {
        Intent intent = new Intent(OfferwallAdImpl.class.getName());
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        sendBroadcast(intent);
    }
}
