package com.fendabex.adiscope.util.nrest;

/**
 * Turns the text of a successful reply into the call's result type.
 */
public interface ResponseBodyConverter {

    Object convert(Class clazz, String body);
}
