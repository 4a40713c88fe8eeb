/*
 * Reads device and Android release data from android.os.Build once, when the class loads, and
 * keeps lowercased copies of brand, model and product. The static block derives a platform index
 * from the release string and an emulator flag, and from both the surface-support flag that
 * GameSurfaceView.setupSurface checks. The remaining methods answer brand questions and log or
 * describe the device.
 */
package com.cyvolia.kvm.platform;

import android.os.Build;

public final class DeviceInfo {

    private static final String  brand;
    private static final String  model;
    private static final String  product;
    private static final String  releaseVersion;
    private static final String  sdkVersion;
    /**
     * Index 0 to 9 for the release prefixes matched below; any other release, such as 4.4 or 9,
     * gets 1.
     */
    private static int           platformIndex         = 0;
    private static boolean       isEmulator;
    private static boolean       surfaceSupported;

    static {
        brand = Build.BRAND.toLowerCase();
        model = Build.MODEL.toLowerCase();
        product = Build.PRODUCT.toLowerCase();
        releaseVersion = Build.VERSION.RELEASE;
        sdkVersion = Build.VERSION.SDK;

        // Map the release version to an index; unknown versions count as 1
        if (releaseVersion.startsWith("1.1")) {
            platformIndex = 0;
        } else if (releaseVersion.startsWith("1.5")) {
            platformIndex = 1;
        } else if (releaseVersion.startsWith("1.6")) {
            platformIndex = 2;
        } else if (releaseVersion.startsWith("2.0")) {
            platformIndex = 3;
        } else if (releaseVersion.startsWith("2.1")) {
            platformIndex = 4;
        } else if (releaseVersion.startsWith("2.2")) {
            platformIndex = 5;
        } else if (releaseVersion.startsWith("2.3")) {
            platformIndex = 6;
        } else if (releaseVersion.startsWith("3.0")) {
            platformIndex = 7;
        } else if (releaseVersion.startsWith("3.1")) {
            platformIndex = 8;
        } else if (releaseVersion.startsWith("4.0")) {
            platformIndex = 9;
        } else {
            platformIndex = 1;
        }

        // Emulator when the lowercased brand contains "generic" and the lowercased model contains
        // "sdk".
        isEmulator = (brand.indexOf("generic") != -1 && model.indexOf("sdk") != -1);

        // True only on a non-emulator with index below 2, which means release 1.1, 1.5 or any
        // unmatched release. Example: "2.3.3" gives 6 and false; "4.4" gives 1 and true on a real
        // device.
        surfaceSupported = (platformIndex >= 2 || isEmulator) ? false : true;
    }

    public static boolean isSurfaceSupported() {
        return surfaceSupported;
    }

    /**
     * Substring match, so any brand containing "htc" counts.
     */
    public static boolean isHtc() {
        return (brand.indexOf("htc") != -1);
    }

    /**
     * The Samsung Galaxy and Droid/Milestone checks exist only in this log line; TMP_MAJOR prints
     * the platform index.
     */
    public static void logDeviceInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n\n").append("EMULATOR=").append(isEmulator).append(",").append("isSamsungGalaxy=").append(
                (brand.indexOf("samsung") != -1 && model.indexOf("galaxy") != -1)).append(",").append(
                "isDroidOrMilestone=").append(
                (brand.indexOf("moto") != -1 &&
                (model.indexOf("droid") != -1 || model.indexOf("milestone") != -1))).append(",").append(
                "isHTC=").append(isHtc()).append(
                ",").append("TMP_MAJOR=").append(platformIndex).append("\n\n");
        KnightLog.log(sb.toString());
    }

    // Other spellings the game calls
    /** One line describing the device: brand, model, Android release and SDK level, comma-separated. */
    public static String describe() {
        return brand + "," + model + ",Android " + releaseVersion + ",sdk " + sdkVersion;
    }
}
