package com.brareno.push.api.model;

/**
 * A push topic (category) this device's token is subscribed to.
 */
public class PushTopic {
    /**
     * The topic name passed to PPPushRemote.subscribeToTopic.
     */
    String categoryId;
    String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
