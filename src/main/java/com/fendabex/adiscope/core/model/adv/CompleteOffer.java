package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

/**
 * Answer to /offerwall/v2/completeOffer/v2: whether the campaign's action is done and rewarded.
 */
public class CompleteOffer implements Serializable {

    private boolean complete;
    private String errorCode;

    public boolean isComplete() {
        return complete;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
