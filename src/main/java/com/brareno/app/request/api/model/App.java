package com.brareno.app.request.api.model;

import java.io.Serializable;

/**
 * A platform app (GET /apps/{app_id}, member app lists). imageUrl may hold a "{size}" placeholder
 * for the icon's pixel size.
 */
public class App implements Serializable {

    private long appId;
    private String appTitle;
    private String imageUrl;

    public long getAppId() {
        return appId;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getImageUrl(int px) {
        return imageUrl != null ? imageUrl.replace("{size}", String.valueOf(px)) : null;
    }
}
