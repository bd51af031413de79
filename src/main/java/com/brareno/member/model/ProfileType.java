package com.brareno.member.model;

/**
 * Profile fields that can be read and edited one by one.
 */
public enum ProfileType {
    NICKNAME, GENDER, IMAGE, AREA
}
