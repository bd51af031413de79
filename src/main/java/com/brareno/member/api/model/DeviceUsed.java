package com.brareno.member.api.model;

import com.brareno.network.api.model.YN;

/**
 * Whether a member already logged in on this device.
 */
public class DeviceUsed {

    private YN used;

    public YN getUsed() {
        return used;
    }
}
