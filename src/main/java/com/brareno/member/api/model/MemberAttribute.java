package com.brareno.member.api.model;

/**
 * Member attributes with a format rule (see PPValidatorUtil).
 */
public enum MemberAttribute {
    EMAIL, PASSWORD
}
