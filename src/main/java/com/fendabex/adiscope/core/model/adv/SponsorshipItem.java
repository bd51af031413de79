/*
 * Holds one sponsorship's identifiers, reward and display text. itemId and creativesId always
 * travel together: the validate request, the inquiry form and the completion check in
 * CommonActivity all use both. Every field except the type is fixed once the object is loaded.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

/**
 * One sponsorship (advertiser event) item from /offerwall/v3/sponsorship/info. rewardText, when
 * set, replaces the formatted reward; prefixReward goes in front of it.
 */
public class SponsorshipItem implements Serializable {

    /**
     * Not unique on its own. A history entry counts as this sponsorship only when both itemId and
     * creativesId match.
     */
    private int itemId;
    private int creativesId;
    private String adType;
    private boolean reAttendAvailable;
    private long rewardAmount;
    private String rewardUnit;
    private String rewardText;
    private String prefixReward;
    private boolean hideBigBanner;
    private String advertiserName;
    private String eventDetail;
    private String paymentCondition;
    private String mainImgUrl;

    public int getItemId() {
        return itemId;
    }

    public int getCreativesId() {
        return creativesId;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * The only setter. The type can be overwritten after loading, which changes how the AdType
     * checks classify the item.
     */
    public void setAdType(String adType) {
        this.adType = adType;
    }

    public boolean isReAttendAvailable() {
        return reAttendAvailable;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public String getRewardText() {
        return rewardText;
    }

    public String getPrefixReward() {
        return prefixReward;
    }

    public boolean isHideBigBanner() {
        return hideBigBanner;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getEventDetail() {
        return eventDetail;
    }

    public String getPaymentCondition() {
        return paymentCondition;
    }

    public String getMainImgUrl() {
        return mainImgUrl;
    }
}
