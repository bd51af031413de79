package com.brareno;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brareno.base.config.PPScreenConfig;
import com.brareno.base.fragment.PPFragment;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.util.PPFragmentUtil;
import com.brareno.base.widget.PPBarTitle;

/**
 * Hosts every SDK screen. Intent extras: "content" (fragment class name), "bundle" (its
 * arguments), "orientation" (else PPScreenConfig.getOrientation()), "appKill" (finishing ends the
 * app). The screen's result goes back to the starter, which hands it to PPCallbackManager.
 * Must be declared in the app's AndroidManifest.xml (PPSdk.initialize checks it).
 */
public class PPActivity extends FragmentActivity {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPActivity.class);

    /** Request codes at or above this one belong to FragmentActivity's result registry. */
    private static final int FIRST_REGISTRY_REQUEST_CODE = 0x10000;

    public PPBarTitle barTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(getIntent().getIntExtra("orientation", PPScreenConfig.getOrientation()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_activity);

        barTitle = findViewById(R.id.pp_bar_title);
        barTitle.setTitle(getTitle() != null ? getTitle() : "");

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                updateCloseButton(f);
            }
        }, false);

        // After a re-creation the fragment manager restores the screen by itself.
        if (savedInstanceState == null) {
            Fragment fragment = PPFragmentUtil.instantiate(this, getIntent());
            if (fragment == null) {
                logger.e("no content fragment : %s", getIntent().getStringExtra("content"));
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.pp_activity_content, fragment).commit();
        }
    }

    private void updateCloseButton(final Fragment fragment) {
        if (fragment != getCurrentFragment()) {
            return;
        }
        boolean visible = fragment instanceof PPFragment && ((PPFragment) fragment).isCloseButtonVisible();
        barTitle.setCloseImageListener(!visible ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((PPFragment) fragment).isBackPressed()) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (barTitle != null && title != null) {
            barTitle.setTitle(title);
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.pp_activity_content);
    }

    /**
     * Shows the fragment named contentClassName in place of the current one.
     */
    public void setContent(String contentClassName, Bundle args) {
        Fragment fragment = PPFragmentUtil.instantiate(this, contentClassName, new PPArguBundle(args).getBundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.pp_activity_content, fragment).commit();
    }

    /**
     * Shows the fragment named contentClassName on top of the current one; back returns to it.
     */
    public void addContent(String contentClassName, Bundle args) {
        Fragment fragment = PPFragmentUtil.instantiate(this, contentClassName, new PPArguBundle(args).getBundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.pp_activity_content, fragment)
                .addToBackStack(contentClassName).commit();
    }

    /**
     * Drops every screen stacked by addContent and shows fragment.
     */
    public void setContentClear(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.pp_activity_content, fragment).commit();
    }

    /**
     * The screen may refuse the back key (isBackPressed false); a web screen first goes back in
     * its page history.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof PPFragment && !((PPFragment) fragment).isBackPressed()) {
            return;
        }
        if (fragment instanceof PPWebFragment && ((PPWebFragment) fragment).goBackInHistory()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Results of SDK screens started from here go to their PPCallbackManager callbacks; other small
     * request codes (screens that start activities on their host) go to the current screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PPCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        Fragment fragment = getCurrentFragment();
        if (requestCode < FIRST_REGISTRY_REQUEST_CODE && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With "appKill" set, finishing ends the whole app.
     */
    @Override
    public void finish() {
        super.finish();
        if (getIntent().getBooleanExtra("appKill", false)) {
            logger.d("finish with appKill");
            Process.killProcess(Process.myPid());
        }
    }
}
