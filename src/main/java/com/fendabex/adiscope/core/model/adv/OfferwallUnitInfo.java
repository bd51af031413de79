/*
 * Read-only settings for one offerwall unit. There are no setters or constructor arguments, so
 * every value comes from however the object is deserialized, and an absent value reads false for
 * the flags, 0 for the counts and null for the strings. Nothing here checks the tab or theme
 * strings against the allowed names, and nothing checks the counts against any list.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

/**
 * Offerwall unit settings from /offerwall/v2/info/unit/{unitId}. selectedTab is "recommendTab",
 * "cpeTab" or "cpaTab"; apiOfferwallThemeType names the colour theme.
 */
public class OfferwallUnitInfo implements Serializable {

    private boolean unitActive;
    private boolean allowedFamilyPolicy;
    private String guid;
    private String apiOfferwallThemeType;
    private String cpeTabName;
    private String selectedTab;
    private boolean monetized;
    private boolean offerwallListTop;
    private boolean cpaListTop;
    private int cpeCount;
    private int cpaCount;

    public boolean isUnitActive() {
        return unitActive;
    }

    public boolean isAllowedFamilyPolicy() {
        return allowedFamilyPolicy;
    }

    public String getGuid() {
        return guid;
    }

    public String getApiOfferwallThemeType() {
        return apiOfferwallThemeType;
    }

    public String getCpeTabName() {
        return cpeTabName;
    }

    public String getSelectedTab() {
        return selectedTab;
    }

    public boolean isMonetized() {
        return monetized;
    }

    public boolean isOfferwallListTop() {
        return offerwallListTop;
    }

    public boolean isCpaListTop() {
        return cpaListTop;
    }

    public int getCpeCount() {
        return cpeCount;
    }

    public int getCpaCount() {
        return cpaCount;
    }
}
