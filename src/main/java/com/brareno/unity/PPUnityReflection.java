package com.brareno.unity;

import android.app.Activity;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

/**
 * Unity 엔진의 클래스를 리플렉션으로 찾습니다.<br>
 * Looks up the Unity engine's classes by reflection, so the SDK does not link against them.
 */
public class PPUnityReflection {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPUnityReflection.class);

    private static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";

    /**
     * Unity가 실행 중인 현재 Activity를 반환합니다.<br>
     * Returns Unity's current activity (UnityPlayer.currentActivity), or null when Unity is not there.
     */
    public static Activity getUnityActivity() {
        try {
            return (Activity) Class.forName(UNITY_PLAYER_CLASS).getField("currentActivity").get(null);
        } catch (Exception e) {
            logger.e("UnityPlayer.currentActivity not found : %s", e.getMessage(), e);
            return null;
        }
    }
}
