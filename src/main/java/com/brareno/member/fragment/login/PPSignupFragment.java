/*
 * Signup screen that checks an email and a password as they are typed, also checks the email for
 * duplicates on the server, and requires consent checkboxes, with an "all" box, to cover three
 * required policies before submit. Views are looked up in onViewCreated, and their listeners are
 * attached in onActivityCreated, which runs after it. The visibility of the two warning rows is
 * the shared validity state that checkEditTextField reads before getTask sends the signup with
 * five consent flags. On success the consents are stored in PPEula, and the flow either ends
 * through the base handler or, when the result lists apps, continues to PPMergeConfirmFragment.
 */
package com.brareno.member.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.app.request.api.model.App;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDateUtil;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.eula.PPEula;
import com.brareno.eula.PPEulaConfig;
import com.brareno.eula.internal.PPEulaImpl;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.api.model.MemberAttirbuteDupCheckResult;
import com.brareno.member.api.model.MemberAttribute;
import com.brareno.member.fragment.PPMergeConfirmFragment;
import com.brareno.member.util.PPValidatorUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;

import java.util.List;

public class PPSignupFragment extends PPLoginBaseFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * A visible warning row marks its field invalid; checkEditTextField refuses to submit while
     * either row is shown.
     */
    private LinearLayout llEmailWarn;
    private LinearLayout llPassWarn;
    private TextView tvEmailWarn;
    private TextView tvPassWarn;
    
    /**
     * Row of the night-marketing consent; its visibility decides whether that box counts toward
     * the all box.
     */
    private LinearLayout llEulaMarketingNight;
    private CheckBox cbEulaAll;
    private CheckBox cbEulaMobileService;
    private CheckBox cbEulaPmang;
    private CheckBox cbEulaPrivacy;
    private CheckBox cbEulaAdvertise;
    private CheckBox cbEulaAdvertiseNight;

    @Override
    public String getTitle() {
        return getString(R.string.pp_signup);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_signup;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        // Consent flags go in the order mobile service, pmang, privacy, advertise, night
        // advertise. The night flag is sent even when its row is hidden, and in that case the all
        // box never changes it.
        return PPLoginApi.requestSignup(context,
                editId.getEditValue(),
                editPw.getEditValue(),
                cbEulaMobileService.isChecked(),
                cbEulaPmang.isChecked(),
                cbEulaPrivacy.isChecked(),
                cbEulaAdvertise.isChecked(),
                cbEulaAdvertiseNight.isChecked(),
                ppCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only binds views here; no listener is attached until onActivityCreated, so nothing
        // reacts to text or checks before then.
        llEmailWarn = (LinearLayout) view.findViewById(R.id.pp_ll_signup_email_warn);
        llPassWarn = (LinearLayout) view.findViewById(R.id.pp_ll_signup_pass_warn);
        tvEmailWarn = (TextView) view.findViewById(R.id.pp_tv_email_warn);
        tvPassWarn = (TextView) view.findViewById(R.id.pp_tv_pass_warn);

        llEulaMarketingNight = (LinearLayout) view.findViewById(R.id.pp_ll_marketing_night);
        cbEulaAll = (CheckBox) view.findViewById(R.id.pp_cb_all);
        cbEulaMobileService = (CheckBox) view.findViewById(R.id.pp_cb_mobile_service);
        cbEulaPmang = (CheckBox) view.findViewById(R.id.pp_cb_pmang);
        cbEulaPrivacy = (CheckBox) view.findViewById(R.id.pp_cb_privacy);
        cbEulaAdvertiseNight = (CheckBox) view.findViewById(R.id.pp_cb_marketing_night);
        cbEulaAdvertise = (CheckBox) view.findViewById(R.id.pp_cb_advertise);

        setEulaHyperLink(view);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on every edit: once the text has a valid email format, each further keystroke sends
        // another duplicate check.
        editId.getAutoCompleteTextView().addTextChangedListener(new EmailTextWatcher());
        editId.selectedNextFocus(editPw);

        PasswordListener passwordListener = new PasswordListener();
        // One PasswordListener both validates the text and turns the keyboard's done action into a
        // submit.
        editPw.getEdit().addTextChangedListener(passwordListener);
        editPw.getEdit().setOnEditorActionListener(passwordListener);
        // Both warnings start hidden, so an untouched form is not blocked by checkEditTextField's
        // visibility test; adding the watchers above does not fire them.
        llEmailWarn.setVisibility(View.GONE);
        llPassWarn.setVisibility(View.GONE);

        // All six boxes share onCheckedChanged, which tells the all box apart by its id.
        cbEulaAll.setOnCheckedChangeListener(this);
        cbEulaMobileService.setOnCheckedChangeListener(this);
        cbEulaPmang.setOnCheckedChangeListener(this);
        cbEulaPrivacy.setOnCheckedChangeListener(this);
        cbEulaAdvertise.setOnCheckedChangeListener(this);
        cbEulaAdvertiseNight.setOnCheckedChangeListener(this);
    }
    
    /**
     * Underlines the three policy labels and makes each open its page in PPWebFragment; the
     * night-marketing label instead shows a description dialog, and only when PPEulaConfig enables
     * that row.
     */
    private void setEulaHyperLink(View view) {
        TextView tvEulaMobileService = (TextView) view.findViewById(R.id.pp_tv_mobile_service);
        TextView tvEulaPmang = (TextView) view.findViewById(R.id.pp_tv_pmang);
        TextView tvEulaPrivacy = (TextView) view.findViewById(R.id.pp_tv_privacy);
        TextView tvEulaAdvertiseNight = (TextView) view.findViewById(R.id.pp_tv_advertise_night);

        tvEulaPmang.setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.pp_eula_pmang))));
        tvEulaPmang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {
                // The URL resource is formatted with the current API server address, then the app
                // id is appended as a query, e.g. app id 1001 adds "?app_id=1001".
                String eula_url = getString(R.string.pp_eula_pmang_url, PPNetwork.getApiServer().getAddress());
                eula_url = eula_url + "?app_id=" + PPApp.getAppId();

                addContent(PPWebFragment.class.getName(),
                        new PPArguBundle().putString("title", getString(R.string.pp_eula_pmang))
                                .putString("address", eula_url).getBundle());
            }
        });

        tvEulaPrivacy.setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.pp_eula_privacy))));
        tvEulaPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {
                String eula_url = getString(R.string.pp_eula_privacy_url, PPNetwork.getApiServer().getAddress());
                eula_url = eula_url + "?app_id=" + PPApp.getAppId();

                addContent(PPWebFragment.class.getName(),
                        new PPArguBundle().putString("title", getString(R.string.pp_eula_privacy))
                                .putString("address", eula_url).getBundle());
            }
        });

        tvEulaMobileService.setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.pp_eula_mobile_service))));
        tvEulaMobileService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {
                String eula_url = getString(R.string.pp_eula_mobile_service_url, PPNetwork.getApiServer().getAddress());
                eula_url = eula_url + "?app_id=" + PPApp.getAppId();

                addContent(PPWebFragment.class.getName(),
                        new PPArguBundle().putString("title", getString(R.string.pp_eula_mobile_service))
                                .putString("address", eula_url).getBundle());
            }
        });
        
        // When disabled, the row is GONE, which also drops the night box from the all-box logic.
        if (PPEulaConfig.useMarketingNight()) {
            llEulaMarketingNight.setVisibility(View.VISIBLE);

            tvEulaAdvertiseNight.setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.pp_eula_advertise_night))));
            tvEulaAdvertiseNight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ignored) {
                    PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_eula_advertise_night_desc));
                }
            });
        }
        else {
            llEulaMarketingNight.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after a successful signup: the consents are saved first, then the app list in the
     * result decides where the flow goes.
     */
    @Override
    protected void onSuccess(LoginResult value) {
        // pp sdk persistence for eula
        PPEula eula = PPEula.Factory.getInstance();
        // The three policies are only ever set to true, so an unchecked box leaves any earlier
        // stored value unchanged. The advertising choices after them are stored either way, with
        // today's date, through a cast that requires the factory to return a PPEulaImpl.
        if (cbEulaMobileService.isChecked()) {
            eula.setMobileServicePolicy(true);
        }
        if (cbEulaPmang.isChecked()) {
            eula.setPublisherPolicy(true);
        }
        if (cbEulaPrivacy.isChecked()) {
            eula.setPrivacyPolicy(true);
        }
        ((PPEulaImpl) eula).setAgreeAdvertise(cbEulaAdvertise.isChecked(), cbEulaAdvertiseNight.isChecked(), PPDateUtil.getTodayDay());

        // No apps in the result means a plain signup, handled by the base onSuccess. Otherwise
        // RESULT_OK is set with the result, and the merge confirmation opens with the app list as
        // JSON and the typed email as nickname.
        List<App> apps = value.getApps();
        if (apps == null || apps.isEmpty()) {
            super.onSuccess(value);
            return;
        }
        // merge ok and go to merge confirm
        setResult(Activity.RESULT_OK, new Intent().putExtra("value", value));
        
        Bundle signupMergeData = new Bundle();
        signupMergeData.putBoolean("signupMergeOK", true);
        signupMergeData.putString("mergeApps", PPGsonManager.getInstance().toJson(apps));
        signupMergeData.putString("nickname", editId.getEditValue());
        setContent(PPMergeConfirmFragment.class.getName(), signupMergeData);
    }

    /** Eula checkbox listener */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking or unchecking the all box copies its state to every consent box, and to the
        // night box only while its row is shown. Each copied change re-enters this method through
        // the else branch, so the all box may flip briefly. The recompute after the last box that
        // actually changes sees the final state and leaves the all box equal to isChecked.
        if (buttonView.getId() == R.id.pp_cb_all) {
            // all checkbox click event
            cbEulaMobileService.setChecked(isChecked);
            cbEulaPmang.setChecked(isChecked);
            cbEulaPrivacy.setChecked(isChecked);
            cbEulaAdvertise.setChecked(isChecked);
            if (llEulaMarketingNight.getVisibility() == View.VISIBLE) {
                cbEulaAdvertiseNight.setChecked(isChecked);
            }
        }
        else {
            // Detaching first keeps the setChecked below from re-entering the all branch. For
            // example, unchecking privacy while everything is checked sets the all box to false,
            // which would otherwise uncheck every other box too.
            cbEulaAll.setOnCheckedChangeListener(null);

            boolean checked = cbEulaMobileService.isChecked()
                    && cbEulaPmang.isChecked()
                    && cbEulaPrivacy.isChecked()
                    && cbEulaAdvertise.isChecked();
            // The night box counts only while its row is visible.
            if (llEulaMarketingNight.getVisibility() == View.VISIBLE) {
                checked = checked && cbEulaAdvertiseNight.isChecked();
            }
            cbEulaAll.setChecked(checked);
            
            cbEulaAll.setOnCheckedChangeListener(this);
        }
    }


    /** check email validity */
    private class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A valid format hides the warning at once and starts the server check, whose reply
            // may show it again; an invalid format shows the wrong-format text.
            if (PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.EMAIL, s.toString())) {
                llEmailWarn.setVisibility(View.GONE);
                checkDuplicate(s.toString());
            }
            else {
                llEmailWarn.setVisibility(View.VISIBLE);
                tvEmailWarn.setText(R.string.pp_signup_email_wrong);
            }

        }

        /**
         * The check is asynchronous; email is final so the callbacks can compare it with the
         * current field text.
         */
        private void checkDuplicate(final String email) {
            PPLoginApi.checkEmailDuplicate(context, email, new PPCallback<MemberAttirbuteDupCheckResult>() {
                @Override
                public void onSuccess(MemberAttirbuteDupCheckResult value) {
                    // A reply for an email typed over since is dropped; only the current text's
                    // check sets the warning.
                    if (!email.equals(editId.getEditValue())) {
                        return;
                    }
                    // AVAILABLE hides the warning and DUPLICATED shows it.
                    if (value == MemberAttirbuteDupCheckResult.AVAILABLE) {
                        llEmailWarn.setVisibility(View.GONE);
                    }
                    else if (value == MemberAttirbuteDupCheckResult.DUPLICATED) {
                        tvEmailWarn.setText(R.string.pp_signup_email_duplicated);
                        llEmailWarn.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFail(PPException pe) {
                    // Same stale-reply guard as in onSuccess.
                    if (!email.equals(editId.getEditValue())) {
                        return;
                    }
                    // An API error shows the server's detail message, or hides the warning when
                    // the message is empty.
                    if (pe instanceof PPApiException) { // memberapi error
                        PPApiException apiException = (PPApiException) pe;
                        String msg = apiException.getErrorMessageDetail();
                        if (!TextUtils.isEmpty(msg)) {
                            tvEmailWarn.setText(msg);
                            llEmailWarn.setVisibility(View.VISIBLE);
                        }
                        else { // hide
                            llEmailWarn.setVisibility(View.GONE);
                        }
                    }
                    else if (pe instanceof PPNetworkException || pe instanceof PPTimeoutException) {
                        // pp's server connection problems.
                        llEmailWarn.setVisibility(View.GONE);
                    }
                    else {
                        // Any other failure shows the row with whatever text tvEmailWarn last
                        // held.
                        llEmailWarn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checked on every edit; unlike the email, the password has no server check.
            if (PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.PASSWORD, s.toString())) {
                llPassWarn.setVisibility(View.GONE);
            }
            else {
                llPassWarn.setVisibility(View.VISIBLE);
                tvPassWarn.setText(R.string.pp_signup_pass_wrong_detail);
            }

        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done on the soft keyboard, or an Enter key event, submits by clicking the inherited
            // btnLogin.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                btnLogin.performClick();
            }
            // Returning false also leaves the event to the default handling.
            return false;
        }

    }

    /**
     * Eula validation check
     */
    @Override
    protected boolean checkEditTextField() {
        // The base field checks run first.
        if (!super.checkEditTextField()) {
            return false;
        }
        // A warning that is already shown serves as its own message, so this returns without
        // changing it; this also covers a duplicate email.
        if (llEmailWarn.getVisibility() == View.VISIBLE || llPassWarn.getVisibility() == View.VISIBLE) {
            return false;
        }
        // 이메일 형식 체크
        String email = editId.getEditValue();
        // A space is rejected even if the format validator would accept it.
        if (email.contains(" ") || !PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.EMAIL, email)) {
            tvEmailWarn.setText(R.string.pp_signup_email_wrong);
            llEmailWarn.setVisibility(View.VISIBLE);
            return false;
        }
        // 비밀번호 형식 체크
        String pw = editPw.getEditValue();
        if (!PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.PASSWORD, pw)) {
            tvPassWarn.setText(R.string.pp_signup_pass_wrong_detail);
            llPassWarn.setVisibility(View.VISIBLE);
            return false;
        }
        // check essential eula policy.
        if (!cbEulaMobileService.isChecked() || !cbEulaPmang.isChecked() || !cbEulaPrivacy.isChecked()) {
            // Only the three policy boxes are required; the advertising consents are optional.
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_pmang_eula_not_check_msg));
            return false;
        }
        return true;
    }

}
