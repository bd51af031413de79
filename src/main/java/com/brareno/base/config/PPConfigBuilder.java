/*
 * Base for section builders that hang off a PPConfig.Builder: setBuilder links the parent, and
 * and() returns it for chaining but gives null until linked.
 */
package com.brareno.base.config;

import com.brareno.PPConfig;

import java.util.Map;

public abstract class PPConfigBuilder<C extends PPConfigAdapter> {

    private PPConfig.Builder mConfig;

    public void setBuilder(PPConfig.Builder builder) {
        this.mConfig = builder;
    }

    abstract public PPConfigBuilder setConfigMap(Map<String, Object> configMap);

    public PPConfig.Builder and() {
        return mConfig;
    }

    abstract public C build();
}
