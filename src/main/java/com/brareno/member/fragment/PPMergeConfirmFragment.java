/*
 * Shows a confirmation screen that lists the apps taking part in an account merge, then either
 * closes or runs a merge login. The argument bundle drives the whole screen. "signupMergeOK"
 * switches the title and the button between a completion mode, where the button only closes the
 * screen, and a merge mode, where the button calls onTaskLoad. In merge mode, getTask picks the
 * request from the "snsMerge", "email" and "etc" arguments. The app list is filled from the
 * "mergeApps" JSON after the adapter is attached in onActivityCreated, which relies on listView
 * having been bound in onViewCreated.
 */
package com.brareno.member.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brareno.R;
import com.brareno.app.request.api.model.App;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.fragment.PPTaskFragment;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.api.PPLoginSnsApi;
import com.brareno.member.widget.PPListView;
import com.brareno.member.widget.adapter.PPCommonAdapter;
import com.brareno.member.widget.adapter.model.PPCommonItem;
import com.brareno.network.api.model.YN;

import java.util.ArrayList;
import java.util.List;

public class PPMergeConfirmFragment extends PPTaskFragment<LoginResult> {

    private Button btnConfirm;

    private PPListView listView;

    private PPCommonAdapter<App> commonAdapter;

    @Override
    public String getTitle() {
        if (getArguments().getBoolean("signupMergeOK", false)) {
            return getString(R.string.pp_signup_confirm);
        } else {
            return getString(R.string.pp_merge_confirm);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.pp_frag_member_merge_confirm;
    }

    /**
     * Chooses the request from the arguments. When "snsMerge" is "login", it runs an auth-code
     * login. When it is "dupemail", it runs an SSO login with the stored provider tokens. Any
     * other non-null value returns null. When "snsMerge" is absent, it falls back to
     * requestLoginMerge with "email" and "etc", which PPLoginBaseFragment.onFail fills from the id
     * and password fields.
     */
    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        Bundle args = getArguments();
        if (args.getString("snsMerge") != null) {
            if ("login".equals(args.getString("snsMerge"))) {
                return PPLoginSnsApi.requestLoginByAuthCode(YN.Y, args.getString("authCode"), args.getString("accountSrl"), ppCallback);
            } else if ("dupemail".equals(args.getString("snsMerge"))) {
                return PPLoginSnsApi.requestLoginBySSO(YN.Y, args.getString("accountSrl"), args.getString("password"), args.getString("provider"), args.getString("providerClientId"), args.getString("accessToken"), args.getString("refreshToken"), args.getString("offline"), ppCallback);
            }
            return null;
        } else {
            return PPLoginApi.requestLoginMerge(args.getString("email"), args.getString("etc"), ppCallback);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (PPListView) view.findViewById(R.id.pp_listview);
        TextView tvConfirmGuide1 = (TextView) view.findViewById(R.id.pp_tv_merge_confirm1);
        tvConfirmGuide1.setText(getString(R.string.pp_merge_confirm_guide1, getArguments().getString("nickname")));
        btnConfirm = (Button) view.findViewById(R.id.pp_btn_confirm);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here rather than in onViewCreated because it needs context, and it
        // must exist before setAppList adds rows.
        commonAdapter = new PPCommonAdapter<>(context);
        commonAdapter.setArrowShow(false);
        commonAdapter.setHeightBaseOnChildren(listView);
        listView.setAdapter(commonAdapter);
        // In completion mode the button only closes the screen. Otherwise it starts the merge
        // request chosen by getTask.
        if (getArguments().getBoolean("signupMergeOK", false)) {
            btnConfirm.setText(R.string.pp_btn_complete);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            btnConfirm.setText(R.string.pp_merge_confirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTaskLoad();
                }
            });
        }
        setAppList();
    }

    /**
     * Does nothing when "mergeApps" is missing or parses to null, which leaves the list empty.
     */
    private void setAppList() {
        if (getArguments().containsKey("mergeApps")) {
            List<App> apps = PPGsonManager.getInstance().fromJson(getArguments().getString("mergeApps"), new TypeToken<ArrayList<App>>() {
            }.getType());
            if (apps != null) {
                // Each app receives the middle profile image size in pixels, so getImageUrl can
                // build an image address for that size.
                int imgSize = context.getResources().getDimensionPixelSize(R.dimen.pp_img_profile_middle);
                for (App app : apps) {
                    commonAdapter.add(new PPCommonItem(app.getImageUrl(imgSize), app.getAppTitle()));
                }
            }
        }
    }

}
