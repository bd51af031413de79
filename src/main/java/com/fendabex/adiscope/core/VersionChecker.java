/*
 * Decides whether a mediation adapter's version string meets a fixed minimum for its network, and
 * throws InvalidVersionException with a readable message when it does not. Each version is turned
 * into a single long and compared as a number, and each network has its own threshold method.
 */
package com.fendabex.adiscope.core;

public class VersionChecker {

    // Weights each dot-separated part by a power of 1000, the last part lowest, so parts up to 999
    // keep to their own place
    private static long toComparableVersion(String version) {
        long result = 0;
        long weight = 1;
        try {
            while (true) {
                int dot = version.lastIndexOf(".");
                // No dot is left when lastIndexOf gives -1; the remainder is then the leftmost
                // part, which is added after the loop.
                if (dot + 1 <= 0) {
                    break;
                }
                int part = Integer.parseInt(version.substring(dot + 1));
                result += part * weight;
                weight *= 1000;
                version = version.substring(0, dot);
            }

            result += Integer.parseInt(version) * weight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Produces "<network>:<version> is invalid version Please check the version!".
     */
    private static String buildInvalidVersionMessage(String version, String network) {
        StringBuilder builder = new StringBuilder();
        builder.append(network);
        builder.append(":");
        builder.append(version);
        builder.append(" is invalid version");
        builder.append(" Please check the version!");
        return builder.toString();
    }

    public static class InvalidVersionException extends Exception {
        /**
         * A checked exception that AdapterLoader.loadAdapter passes on to its caller.
         */
        public InvalidVersionException(String message) {
            super(message);
        }
    }

    /**
     * Here version is the adapter's version string and network is the network name. An unknown
     * name leaves isSupported false and always throws. The method never returns false.
     */
    public static boolean checkNetworkVersion(String version, String network) throws InvalidVersionException {
        boolean isSupported = false;
        // Switching on a null network throws NullPointerException before any check runs.
        switch (network) {
            case "admob":
                isSupported = isAdmobSupported(version);
                break;
            case "adcolony":
                isSupported = isAdcolonySupported(version);
                break;
            case "fan":
                isSupported = isFanSupported(version);
                break;
            case "unityads":
                isSupported = isUnityAdsSupported(version);
                break;
            case "vungle":
                isSupported = isVungleSupported(version, network);
                break;
            case "ironsource":
                isSupported = isIronSourceSupported(version);
                break;
            case "mobvista":
                isSupported = isMobvistaSupported(version);
                break;
            case "tapjoy":
                isSupported = isTapjoySupported(version);
                break;
            case "applovin":
                isSupported = isAppLovinSupported(version);
                break;
            default:
                break;
        }

        if (!isSupported) {
            // The message carries the version as given, so a null version appears as "null".
            throw new InvalidVersionException(buildInvalidVersionMessage(version, network));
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

    private static boolean isVungleSupported(String targetVer, String network) {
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
