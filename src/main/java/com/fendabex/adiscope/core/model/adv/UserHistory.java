/*
 * CommonActivity uses both lists. It copies them into the inquiry campaign list, ongoing first,
 * and scans the done list for the sponsorship completion check. Before either use, a null list is
 * turned into an empty one.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;
import java.util.List;

/**
 * The user's campaigns from /offerwall/v2/offerwalls/done: attended (ongoing) and done.
 */
public class UserHistory implements Serializable {

    private List<CampaignDone> attendOfferwallList;
    private List<CampaignDone> doneOfferwallList;

    public List<CampaignDone> getAttendOfferwallList() {
        return attendOfferwallList;
    }

    public void setAttendOfferwallList(List<CampaignDone> attendOfferwallList) {
        this.attendOfferwallList = attendOfferwallList;
    }

    public List<CampaignDone> getDoneOfferwallList() {
        return doneOfferwallList;
    }

    public void setDoneOfferwallList(List<CampaignDone> doneOfferwallList) {
        this.doneOfferwallList = doneOfferwallList;
    }
}
