package com.fendabex.adiscope.core.model;

/**
 * Reply of SessionApi.validateSponsorship: whether the user may still join the sponsorship item,
 * the landing path to open (see OfferwallHelper.openOfferwallUrl), or an error code (a string
 * resource name, see OfferwallHelper.getErrorMessage).
 */
public class SponsorshipValidateItem implements java.io.Serializable {

    private boolean valid;
    private String urlPath;
    private String errorCode;

    public boolean isValid() {
        return valid;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
