package com.fendabex.adiscope.core;

import com.fendabex.adiscope.OptionSetter;

/**
 * The shared OptionSetter, created by CoreManager.
 */
public class OptionSetterImpl implements OptionSetter {
}
