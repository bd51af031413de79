/*
 * Read with PPGsonManager's Gson, the fields come from the JSON keys publisher_info,
 * company_info_link_url and copy_right.
 */
package com.brareno.member.api.model;

/**
 * Publisher of the app, shown on the dashboard.
 */
public class AppPublisher {

    private String publisherInfo;
    private String companyInfoLinkUrl;
    private String copyRight;

    public String getPublisherInfo() {
        return publisherInfo;
    }

    public String getCompanyInfoLinkUrl() {
        return companyInfoLinkUrl;
    }

    public String getCopyRight() {
        return copyRight;
    }
}
