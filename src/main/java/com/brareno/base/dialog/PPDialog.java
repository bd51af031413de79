/*
 * Base for dialogs with a title bar and a content frame. onCreate sets the main layout, shows the
 * title bar only for a non-empty title, and inflates the subclass's content layout into
 * pp_content. It then sets the cancel rules and calls onCreateView. A click on the bar's close
 * image cancels the dialog.
 */
package com.brareno.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brareno.R;
import com.brareno.base.widget.PPBarTitle;

/** 기본 레이아웃이 추가된 {@link Dialog} */
public abstract class PPDialog extends Dialog implements View.OnClickListener {

    protected PPBarTitle mBarTitle;

    protected final Context mContext;

    private String mTitle;

    public PPDialog(Context context) {
        super(context, R.style.pp_dialog_trans_notitle);
        mContext = context;
    }

    protected int getMainLayout() {
        return R.layout.pp_dialog;
    }

    protected abstract int getContentLayout();

    protected abstract void onCreateView();

    protected String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(int resid) {
        // Only stores the title; it reaches the bar in onCreate, so calls after creation do not
        // change it. Passing 0 clears it.
        mTitle = resid == 0 ? null : getContext().getString(resid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getMainLayout());

        mBarTitle = findViewById(R.id.pp_bar_title);

        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            mBarTitle.setTitle(title);
            mBarTitle.setVisibility(View.VISIBLE);
            mBarTitle.setCloseImageListener(this);
        } else {
            mBarTitle.setVisibility(View.GONE);
        }

        if (getContentLayout() != 0) {
            FrameLayout flContent = findViewById(R.id.pp_content);
            LayoutInflater.from(getContext()).inflate(getContentLayout(), flContent);
        }

        // The back key cancels, but touches outside the dialog do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        onCreateView();
    }

    @Override
    public void onClick(View v) {
        // Uses cancel rather than dismiss so any cancel listener also runs.
        if (isShowing()) {
            cancel();
        }
    }
}
