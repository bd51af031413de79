package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

/**
 * Answer to /offerwall/v2/requestJoin: the page that starts the campaign, or an error code (a
 * string resource name, see OfferwallHelper.getErrorMessage).
 */
public class OfferwallLandingInfo implements Serializable {

    private String landingUrl;
    private String errorCode;

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
