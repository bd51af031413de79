package com.fendabex.adiscope.core.model.adv;

/**
 * Campaign type strings sent by the server: CPI, CPE and CPA for offerwall campaigns, SP_CPA and
 * SP_CPS for sponsorship items. Every check returns false for null.
 */
public class AdType {

    public static final String CPI = "CPI";
    public static final String CPE = "CPE";
    public static final String CPA = "CPA";
    public static final String SP_CPA = "SP_CPA";
    public static final String SP_CPS = "SP_CPS";

    public static boolean isOfferwall(String type) {
        return isOfferwallCPI_E(type) || isOfferwallCPA(type);
    }

    public static boolean isOfferwallCPI_E(String type) {
        return isOfferwallCPI(type) || CPE.equals(type);
    }

    public static boolean isOfferwallCPI(String type) {
        return CPI.equals(type);
    }

    public static boolean isOfferwallCPA(String type) {
        return CPA.equals(type);
    }

    public static boolean isSponsorship(String type) {
        return type != null && type.startsWith("SP_");
    }

    public static boolean isSponsorshipCPA(String type) {
        return SP_CPA.equals(type);
    }

    public static boolean isSponsorshipCPS(String type) {
        return SP_CPS.equals(type);
    }
}
