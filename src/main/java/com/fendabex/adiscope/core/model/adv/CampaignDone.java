package com.fendabex.adiscope.core.model.adv;

/**
 * A campaign the user has attended or finished. Times are epoch seconds. valid is not sent by the
 * server: it is set on the client while the campaign is still offered.
 */
public class CampaignDone extends OfferwallItem {

    private long attendTime;
    private long doneTime;
    private transient boolean valid;

    public long getAttendTime() {
        return attendTime;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
