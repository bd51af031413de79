package com.fendabex.adiscope.core.model.request;

/**
 * Body of SessionApi.reportAnalytics (no caller builds it yet).
 */
public class AnalyticsReport {
}
