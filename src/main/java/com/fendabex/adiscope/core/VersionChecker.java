package com.fendabex.adiscope.core;

/**
 * Minimum supported adapter versions, keyed by network name.
 */
public class VersionChecker {

    // Weights each dot-separated part by a power of 1000, the last part lowest, so parts up to 999
    // keep to their own place
    private static long toComparableVersion(String version) {
        long result = 0;
        long j = 1;
        try {
            while (true) {
                int p = version.lastIndexOf(".");
                // lastIndexOf gives -1 when no dot is left. The loop then stops, and the leading
                // part is parsed after it with the highest weight.
                if (p + 1 <= 0) {
                    break;
                }
                int x = Integer.parseInt(version.substring(p + 1));
                result += x * j;
                j *= 1000;
                version = version.substring(0, p);
            }

            result += Integer.parseInt(version) * j;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Produces "<library>:<call> is invalid version Please check the version!".
     */
    private static String buildInvalidVersionMessage(String call, String library) {
        StringBuilder builder = new StringBuilder();
        builder.append(library);
        builder.append(":");
        builder.append(call);
        builder.append(" is invalid version");
        builder.append(" Please check the version!");
        return builder.toString();
    }

    public static class InvalidVersionException extends Exception {
        public InvalidVersionException(String message) {
            super(message);
        }
    }

    /**
     * Here call is the adapter's version string and library is the network name. An unknown name
     * leaves isSupported false and always throws. The method never returns false.
     */
    public static boolean checkNetworkVersion(String call, String library) throws InvalidVersionException {
        boolean isSupported = false;
        switch (library) {
            case "admob":
                isSupported = isAdmobSupported(call);
                break;
            case "adcolony":
                isSupported = isAdcolonySupported(call);
                break;
            case "fan":
                isSupported = isFanSupported(call);
                break;
            case "unityads":
                isSupported = isUnityAdsSupported(call);
                break;
            case "vungle":
                isSupported = isVungleSupported(call, library);
                break;
            case "ironsource":
                isSupported = isIronSourceSupported(call);
                break;
            case "mobvista":
                isSupported = isMobvistaSupported(call);
                break;
            case "tapjoy":
                isSupported = isTapjoySupported(call);
                break;
            case "applovin":
                isSupported = isAppLovinSupported(call);
                break;
            default:
                break;
        }

        if (!isSupported) {
            throw new InvalidVersionException(buildInvalidVersionMessage(call, library));
        }
        return true;
    }

    private static boolean isAdmobSupported(String targetVer) {
        return toComparableVersion(targetVer) >= toComparableVersion("19.4.0.2");
    }

    private static boolean isAdcolonySupported(String targetVer) {
        return toComparableVersion(targetVer) >= toComparableVersion("4.3.0.1");
    }

    private static boolean isFanSupported(String targetVer) {
        return toComparableVersion(targetVer) >= toComparableVersion("6.1.0.2");
    }

    private static boolean isUnityAdsSupported(String targetVer) {
        return toComparableVersion(targetVer) >= toComparableVersion("3.5.0.2");
    }

    private static boolean isVungleSupported(String targetVer, String srcVer) {
        return toComparableVersion(targetVer) >= toComparableVersion("6.8.0.2");
    }

    private static boolean isIronSourceSupported(String targetVer) {
        return toComparableVersion(targetVer) >= toComparableVersion("7.0.3.1");
    }

    private static boolean isMobvistaSupported(String targetVer) {
        return toComparableVersion(targetVer) >= toComparableVersion("13.1.1.3");
    }

    private static boolean isTapjoySupported(String targetVer) {
        return toComparableVersion(targetVer) >= toComparableVersion("12.7.1.1");
    }

    private static boolean isAppLovinSupported(String targetVer) {
        return toComparableVersion(targetVer) >= toComparableVersion("9.14.9.0");
    }
}
