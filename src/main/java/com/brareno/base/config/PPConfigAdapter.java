package com.brareno.base.config;

/**
 * A module's settings: apply() writes them where the module reads them.
 */
public interface PPConfigAdapter {

    void apply();
}
