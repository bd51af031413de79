package com.fendabex.adiscope.model.cross;

/**
 * Reply of a cross-promotion call of SessionApi (no caller reads it yet).
 */
public class FullScreenBanner {
}
