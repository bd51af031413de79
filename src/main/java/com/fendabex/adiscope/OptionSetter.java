package com.fendabex.adiscope;

/**
 * Options of the SDK, from Adiscope.getOptionSetterInstance.
 */
public interface OptionSetter {
}
