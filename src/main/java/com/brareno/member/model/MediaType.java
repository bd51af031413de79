package com.brareno.member.model;

/**
 * Source of a picked image.
 */
public enum MediaType {
    ALBUM, CAMERA
}
