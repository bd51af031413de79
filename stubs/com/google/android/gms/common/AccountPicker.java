// Stand-in for Google Play services (not the real library): the Google account chooser is the platform's
// account chooser (AccountManager.newChooseAccountIntent) limited to Google accounts; its result
// carries AccountManager.KEY_ACCOUNT_NAME.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Intent;

public final class AccountPicker {

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(AccountChooserOptions options) {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false,
                options.titleOverrideText, null, null, null);
    }

    public static class AccountChooserOptions {
        final String titleOverrideText;

        AccountChooserOptions(String titleOverrideText) {
            this.titleOverrideText = titleOverrideText;
        }

        public static class Builder {
            private String titleOverrideText;

            public Builder setTitleOverrideText(String title) {
                titleOverrideText = title;
                return this;
            }

            public AccountChooserOptions build() {
                return new AccountChooserOptions(titleOverrideText);
            }
        }
    }
}
