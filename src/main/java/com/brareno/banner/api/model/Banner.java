package com.brareno.banner.api.model;

import com.brareno.network.api.model.YN;

/**
 * One banner from the maintenance or promotion banner request. It is also cached and handed to
 * PPBannerFragment as JSON, so it keeps plain fields only.
 */
public class Banner {
    /**
     * 0 means there is no banner.
     */
    long appBannerId;
    /**
     * "IMG" is an image banner. Any other code is a web page loaded from htmlUrl.
     */
    String appBannerCd;
    String htmlUrl;
    String imgUrl;
    /**
     * Page opened when an image banner is clicked.
     */
    String linkUrl;
    /**
     * Days the banner can be hidden for. 0 means it cannot be hidden.
     */
    long hideDays;
    /**
     * Y opens links in the in-app web view, otherwise in the outside view.
     */
    YN innerWebViewYn;
    /**
     * Y shows this banner alone and ignores the hide list.
     */
    YN singleYn;

    public long getAppBannerId() {
        return appBannerId;
    }

    public String getAppBannerCd() {
        return appBannerCd;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public long getHideDays() {
        return hideDays;
    }

    public YN getInnerWebViewYn() {
        return innerWebViewYn;
    }

    public YN getSingleYn() {
        return singleYn;
    }
}
