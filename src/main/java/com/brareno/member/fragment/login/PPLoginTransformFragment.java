/*
 * Login screen for the merge case. It keeps PPLoginFragment's id, password and SNS login, but uses
 * its own title, shows the merge guide text, leaves the id field empty and returns true from
 * isBackPressed.
 */
package com.brareno.member.fragment.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;

/**
 * Login screen shown with a merge guide text.
 */
public class PPLoginTransformFragment extends PPLoginFragment {
    @Override
    public String getTitle() {
        return getString(R.string.pp_login_transform);
    }

    @Override
    public boolean isBackPressed() {
        return true;
    }

    @Override
    protected void setLastLoginId() {
        // do nothing
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stress info text
        TextView guide = ((TextView)view.findViewById(R.id.pp_tv_guide));
        // The guide view is not null-checked, so the layout must contain it.
        guide.setText(R.string.pp_login_welcome_merge_guide);
        guide.setVisibility(View.VISIBLE);
    }
}
