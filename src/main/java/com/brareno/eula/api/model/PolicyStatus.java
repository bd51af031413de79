/*
 * Holds the consent state returned by the status request: a Y/N flag for each policy, plus
 * agreement times for third-party privacy and for the two ad consents. Any field can be null when
 * the response leaves it out, and PPEulaImpl treats null the same as N.
 */
package com.brareno.eula.api.model;

import com.brareno.network.api.model.YN;

import java.util.Date;

public class PolicyStatus {
    String publisher;
    /**
     * Required consent: PPEulaImpl reopens the terms page if this or privacyEulaYn is null or N.
     */
    YN mobileServiceEulaYn;
    YN privacyEulaYn;
    /**
     * Copied into the cached publisher-policy flag, where only Y counts as agreed.
     */
    YN pmangEulaYn;
    YN thirdPrivacyEulaYn;
    /**
     * Kept here but not read by the consent check in PPEulaImpl.
     */
    Date thirdPrivacyEulaDt;
    YN marketingEulaYn;

    /**
     * Only Y is stored as agreed; both null and N are stored locally as false.
     */
    YN adTermsAgreeYn;
    /**
     * Always cached with the other flags, but it is written locally only while night marketing is
     * enabled in PPEulaConfig.
     */
    YN adNightAgreeYn;
    /**
     * Converted to epoch milliseconds for the cache; when it is null, the cached agreement date is
     * removed.
     */
    Date adTermsAgreeDt;
    Date adNightAgreeDt;

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public YN getPmangEulaYn() {
        return pmangEulaYn;
    }

    public void setPmangEulaYn(YN pmangEulaYn) {
        this.pmangEulaYn = pmangEulaYn;
    }

    public YN getMobileServiceEulaYn() {
        return mobileServiceEulaYn;
    }

    public void setMobileServiceEulaYn(YN mobileServiceEulaYn) {
        this.mobileServiceEulaYn = mobileServiceEulaYn;
    }

    public YN getPrivacyEulaYn() {
        return privacyEulaYn;
    }

    public void setPrivacyEulaYn(YN privacyEulaYn) {
        this.privacyEulaYn = privacyEulaYn;
    }

    public YN getThirdPrivacyEulaYn() {
        return thirdPrivacyEulaYn;
    }

    public void setThirdPrivacyEulaYn(YN thirdPrivacyEulaYn) {
        this.thirdPrivacyEulaYn = thirdPrivacyEulaYn;
    }

    public Date getThirdPrivacyEulaDt() {
        return thirdPrivacyEulaDt;
    }

    public void setThirdPrivacyEulaDt(Date thirdPrivacyEulaDt) {
        this.thirdPrivacyEulaDt = thirdPrivacyEulaDt;
    }

    public YN getMarketingEulaYn() {
        return marketingEulaYn;
    }

    public void setMarketingEulaYn(YN marketingEulaYn) {
        this.marketingEulaYn = marketingEulaYn;
    }

    public YN getAdTermsAgreeYn() {
        return adTermsAgreeYn;
    }

    public void setAdTermsAgreeYn(YN adTermsAgreeYn) {
        this.adTermsAgreeYn = adTermsAgreeYn;
    }

    public YN getAdNightAgreeYn() {
        return adNightAgreeYn;
    }

    public void setAdNightAgreeYn(YN adNightAgreeYn) {
        this.adNightAgreeYn = adNightAgreeYn;
    }

    public Date getAdTermsAgreeDt() {
        return adTermsAgreeDt;
    }

    public void setAdTermsAgreeDt(Date adTermsAgreeDt) {
        this.adTermsAgreeDt = adTermsAgreeDt;
    }

    public Date getAdNightAgreeDt() {
        return adNightAgreeDt;
    }

    public void setAdNightAgreeDt(Date adNightAgreeDt) {
        this.adNightAgreeDt = adNightAgreeDt;
    }

    /**
     * Lists every field so a full server response can be logged in one line.
     */
    @Override
    public String toString() {
        return "PolicyStatus{" +
                "publisher='" + publisher + '\'' +
                ", mobileServiceEulaYn=" + mobileServiceEulaYn +
                ", privacyEulaYn=" + privacyEulaYn +
                ", pmangEulaYn=" + pmangEulaYn +
                ", thirdPrivacyEulaYn=" + thirdPrivacyEulaYn +
                ", thirdPrivacyEulaDt=" + thirdPrivacyEulaDt +
                ", marketingEulaYn=" + marketingEulaYn +
                ", adTermsAgreeYn=" + adTermsAgreeYn +
                ", adNightAgreeYn=" + adNightAgreeYn +
                ", adTermsAgreeDt=" + adTermsAgreeDt +
                ", adNightAgreeDt=" + adNightAgreeDt +
                '}';
    }
}
