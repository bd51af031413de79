package com.brareno.member.util;

import android.text.TextUtils;
import android.util.Patterns;

import com.brareno.member.api.model.MemberAttribute;

import java.util.regex.Pattern;

/**
 * Format rules of the member attributes. The password rule is the one pp_signup_pass_wrong_detail
 * tells the user: 8 to 16 characters with at least one letter and one digit, no spaces.
 */
public class PPValidatorUtil {

    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])\\S{8,16}$");

    public static boolean isValidMemberAttrFormat(MemberAttribute attribute, String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        switch (attribute) {
            case EMAIL:
                return Patterns.EMAIL_ADDRESS.matcher(value).matches();
            case PASSWORD:
                return PASSWORD.matcher(value).matches();
            default:
                return false;
        }
    }
}
