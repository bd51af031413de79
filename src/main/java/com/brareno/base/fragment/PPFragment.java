/*
 * Base fragment that shows a screen inside its host activity and drives that activity.
 * onCreateView sets the title and the title bar's visibility, inflates the main layout and places
 * the subclass's getContentLayout inside its pp_content view. The navigation helpers forward to
 * PPActivity and do nothing under any other host. The result helpers set the host activity's
 * result and finish it.
 */
package com.brareno.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.base.exception.PPException;

/**
 * 화면 콘텐츠를 표시하는 기본 프래그먼트.
 */
public abstract class PPFragment extends Fragment implements OnClickListener {

    /**
     * Host activity: set in onCreate and replaced on every attach, so the helpers cast and act on
     * the current host.
     */
    protected Context context;

    /**
     * Needs non-null arguments; returns null when there is no "title" key, which hides the bar
     * title in onCreateView.
     */
    protected String getTitle() {
        return getArguments().containsKey("title") ? getArguments().getString("title") : null;
    }

    /**
     * Subclasses may override this; a value of zero or less makes onCreateView return no view.
     */
    protected int getMainLayout() {
        return R.layout.pp_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // !! config changes 시에 인스턴스 유지하기 위함. 즉, 매번 생성하진 않는다. retain된다.
        setRetainInstance(true);
    }

    /**
     * A retained instance outlives its activity, so each attach takes the current one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * 메인 레이아웃을 만들고 그 안의 pp_content 에 콘텐츠 레이아웃을 붙인다.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = getTitle();
        // A non-empty title casts the host to PPActivity without a check, so a titled fragment
        // needs a PPActivity host. The empty-title branch checks the type first.
        if (!TextUtils.isEmpty(title)) {
            ((Activity) context).setTitle(title);
            ((PPActivity) context).barTitle.setVisibility(View.VISIBLE);
        } else {
            if(context instanceof PPActivity)
                ((PPActivity)context).barTitle.setVisibility(View.GONE);
        }

        if (getMainLayout() > 0) {
            View v = inflater.inflate(getMainLayout(), container, false);
            // The main layout must contain a view with id pp_content for the content layout to be
            // placed in it.
            ViewGroup content = v.findViewById(R.id.pp_content);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (content instanceof LinearLayout) {
                    // API 28 이상에서 콘텐츠 영역에 여백을 준다.
                    int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                    int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, context.getResources().getDisplayMetrics());
                    content.setPadding(side, top, side, 0);
                }
            }

            if (getContentLayout() > 0) {
                // Passing content as the root attaches the inflated content layout to it.
                inflater.inflate(getContentLayout(), content);
            }

            return v;
        } else
            return null;

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Like setContent and addContent below, this is silently ignored when the host is not a
     * PPActivity.
     */
    protected void setContentClear(Fragment fragment) {
        if(context instanceof PPActivity)
            ((PPActivity)context).setContentClear(fragment);
    }

    protected void setContent(String contentClassName, Bundle args) {
        if(context instanceof PPActivity)
            ((PPActivity)context).setContent(contentClassName, args);
    }

    protected void addContent(String contentClassName, Bundle args) {
        if(context instanceof PPActivity)
            ((PPActivity)context).addContent(contentClassName, args);
    }

    protected void onBackPressed() {
        ((Activity) context).onBackPressed();
    }

    public boolean isBackPressed() {
        return true;
    }

    /**
     * Puts the appKill flag on the host activity's own launch intent before finishing it.
     */
    protected void appKillFinish() {
        ((Activity) context).getIntent().putExtra("appKill", true);
        finish();
    }

    /**
     * A null exception gives RESULT_CANCELED with no data. Otherwise it gives RESULT_OK, with the
     * serializable exception under "exception", so callers must check that extra rather than the
     * result code.
     */
    protected void onFail(PPException e) {
        if (e == null) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("exception", e);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    protected void finish() {
        ((Activity) context).finish();
    }

    protected void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    protected void setResult(int resultCode, Intent data) {
        ((Activity) context).setResult(resultCode, data);
    }

    /**
     * Needs non-null arguments; the close button is hidden unless "isCloseButton" is true.
     */
    public boolean isCloseButtonVisible() {
        return getArguments().getBoolean("isCloseButton", false);
    }

    protected abstract int getContentLayout();

}
