package com.brareno.member.api.model;

/**
 * Answer of the email duplicate check.
 */
public enum MemberAttirbuteDupCheckResult {
    AVAILABLE, DUPLICATED
}
