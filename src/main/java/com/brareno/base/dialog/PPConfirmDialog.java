/*
 * Builds a message dialog with up to two buttons. Setters only store values; onCreateView, run
 * from PPDialog's onCreate, reads them, so they must be called before the dialog is first shown.
 * Each button gets its text and a click handler that reports BUTTON_POSITIVE or BUTTON_NEGATIVE to
 * the listener and then dismisses. When both buttons have text of different lengths, each also
 * gets a layout weight from its text length.
 */
package com.brareno.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;

/** 단순한 메시지 창과 확인 부분으로 이루어진 다이얼로그 */
public class PPConfirmDialog extends PPDialog {
    public TextView tvMessage;
    public Button btnPositive;
    public Button btnNegative;

    public String mMessage;
    /**
     * Left at 0 unless setMessageGravity is called; onCreateView passes it to the TextView as is.
     */
    public int mGravity;

    private String mBtnPositiveText;
    private String mBtnNegativeText;
    private int mBtnPositiveBackground;

    private DialogInterface.OnClickListener mOnClickListener;

    public PPConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_confirm;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setMessageGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * Resolves the string immediately through the dialog's context; if this is never called the
     * positive button is not configured.
     */
    public void setPositiveButtonText(int resId) {
        mBtnPositiveText = getContext().getString(resId);
    }

    /**
     * 0 means keep the layout's own background, because onCreateView applies it only when
     * non-zero.
     */
    public void setPositiveButtonBackground(int resId) {
        mBtnPositiveBackground = resId;
    }

    public void setNegativeButtonText(int resId) {
        mBtnNegativeText = getContext().getString(resId);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    protected void onCreateView() {
        tvMessage = findViewById(R.id.pp_tv_message);
        btnPositive = findViewById(R.id.pp_btn_positive);
        btnNegative = findViewById(R.id.pp_btn_negative);

        tvMessage.setGravity(this.mGravity);
        tvMessage.setText(mMessage);

        // A button is made visible, labelled and wired only when its text is non-empty, so a
        // dialog without setPositiveButtonText gets no positive click handler.
        if (!TextUtils.isEmpty(mBtnPositiveText)) {
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setText(mBtnPositiveText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(PPConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    // The listener runs before dismiss, so it still sees the dialog showing.
                    dismiss();
                }
            });

            if (mBtnPositiveBackground != 0) {
                btnPositive.setBackgroundResource(mBtnPositiveBackground);
            }
        }

        if (!TextUtils.isEmpty(mBtnNegativeText)) {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(mBtnNegativeText);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(PPConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(mBtnPositiveText) && !TextUtils.isEmpty(mBtnNegativeText)) {
            // Equal lengths keep the layout's weights. For example "OK" (2) and "Cancel" (6) get
            // weights 3 and 6.
            if (mBtnPositiveText.length() != mBtnNegativeText.length()) {
                LinearLayout.LayoutParams paramsPositive = (LinearLayout.LayoutParams) btnPositive
                        .getLayoutParams();
                // 한국어, 영문처럼 텍스트 길이가 다른 경우 가중치 높은쪽이 길이가 더 길기 때문에, 1을 더해서 positive 버튼의 너비가 더 크도록 한다.
                paramsPositive.weight = mBtnPositiveText.length() + 1;
                btnPositive.setLayoutParams(paramsPositive);

                LinearLayout.LayoutParams paramsNegative = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
                paramsNegative.weight = mBtnNegativeText.length();
                btnNegative.setLayoutParams(paramsNegative);
            }
        }
    }
}
