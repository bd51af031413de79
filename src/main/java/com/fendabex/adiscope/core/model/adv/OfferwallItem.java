/*
 * Carries one campaign's keys, reward, ranking and display fields. There are no setters, so every
 * field except the wrapped sponsorship comes either from however the object is deserialized or
 * from the copying constructor, and nothing changes it afterwards. Callers test the wrapped
 * sponsorship for null to choose between the sponsorship detail and the campaign detail.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

/**
 * One offerwall campaign. An item built from a SponsorshipItem wraps it: the sponsorship item is
 * kept and its type, reward, title and image are copied, so the lists can hold both kinds.
 */
public class OfferwallItem implements Serializable {

    private int groupId;
    private String campaignKey;
    private String network;
    private String adType;
    private String packageName;
    private boolean rejoinable;
    private long rewardAmount;
    private String rewardUnit;
    private boolean topPlace;
    private long topPlacePriority;
    private long priority;
    private String title;
    private String actionDescription;
    private String iconUrl;
    private SponsorshipItem sponsorshipItem;

    public OfferwallItem() {
    }

    /**
     * Fields a sponsorship lacks stay at their Java defaults: group id 0, campaign key, network
     * and package name null, both priorities 0, and rejoinable and topPlace false. The title is
     * taken from the advertiser name, the description from the event detail and the icon from the
     * main image.
     */
    public OfferwallItem(SponsorshipItem item) {
        // The item must not be null, because its getters are called right away. It is kept by
        // reference, so later changes to it show through getSponsorshipItem.
        this.sponsorshipItem = item;
        this.adType = item.getAdType();
        this.rewardAmount = item.getRewardAmount();
        this.rewardUnit = item.getRewardUnit();
        this.title = item.getAdvertiserName();
        this.actionDescription = item.getEventDetail();
        this.iconUrl = item.getMainImgUrl();
    }

    public int getGroupId() {
        return groupId;
    }

    public String getCampaignKey() {
        return campaignKey;
    }

    public String getNetwork() {
        return network;
    }

    public String getAdType() {
        return adType;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isRejoinable() {
        return rejoinable;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public boolean isTopPlace() {
        return topPlace;
    }

    public long getTopPlacePriority() {
        return topPlacePriority;
    }

    public long getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public SponsorshipItem getSponsorshipItem() {
        return sponsorshipItem;
    }
}
