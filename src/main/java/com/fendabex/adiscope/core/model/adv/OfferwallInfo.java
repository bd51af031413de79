/*
 * A plain holder for the offer screens' campaign list. The list is stored and returned as given,
 * with no copy and no null check, so callers share one list.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;
import java.util.List;

/**
 * Campaign list from /offerwall/v3/offerwalls.
 */
public class OfferwallInfo implements Serializable {

    private List<OfferwallItem> campaignList;

    public List<OfferwallItem> getCampaignList() {
        return campaignList;
    }

    public void setCampaignList(List<OfferwallItem> campaignList) {
        this.campaignList = campaignList;
    }
}
