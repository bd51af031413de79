package com.fendabex.adiscope.model;

import com.fendabex.adiscope.AdiscopeError;

/**
 * Answer to Adiscope.getUnitStatus: exactly one call, (null, status) or (error, null).
 */
public interface IUnitStatus {

    void onResult(AdiscopeError error, UnitStatus unitStatus);
}
