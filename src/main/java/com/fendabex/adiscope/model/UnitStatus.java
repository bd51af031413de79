/*
 * A value object with getters only: it has no setters or constructor, so its fields hold data only
 * when something outside the class fills them; otherwise unitId is null and every flag is false.
 */
package com.fendabex.adiscope.model;

/**
 * A unit's state, as POST /session/status/unit/{unitId} reports it.
 */
public class UnitStatus {

    private String unitId;
    private boolean active;
    private boolean live;
    private boolean timeLimited;

    public String getUnitId() {
        return unitId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    @Override
    public String toString() {
        // A null unitId prints as "null".
        return "UnitStatus{unitId=" + unitId + ", active=" + active + ", live=" + live + ", timeLimited=" + timeLimited + "}";
    }
}
