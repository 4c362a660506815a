/*
 * Reads player state from PSR registers and system properties, and uses it to choose a
 * colour-space variant of an image file name. readPsr gives 0 when RegisterAccess has no instance.
 * The register values are split into single bits or 4-bit fields. The PSR 25 bit tests also
 * require the profile 6 property to be YES.
 */
package com.wb.bdj.util;

import com.wb.bdj.info.Config;

import org.bluray.system.RegisterAccess;

public class BluRayRegisters {
    public static final int PSR_25 = 25;
    public static final int PSR_26 = 26;
    public static final int PSR_27 = 27;
    public static final int PSR_28 = 28;

    public BluRayRegisters() {
    }

    /**
     * Prints the fixed name with its last four characters (.png) replaced by Config.BT709_suffix.
     */
    public static void printCompositeName(String[] args) {
        String fileName = "composite_UHD_Menu_test.png";
        String name = fileName.substring(0, fileName.length() - 4) + Config.BT709_suffix;
        System.out.println("" + name);
    }

    /**
     * Outside profile 6 the name is returned unchanged. Otherwise its last four characters, such
     * as .png, are replaced by the BT709 suffix when the conversion level is non-zero, or by the
     * BT2020 suffix when it is 0. Names shorter than four characters make substring throw.
     */
    public static String selectColorSpaceName(String fileName) {
        String result = fileName;
        if (!isProfile6()) {
            result = fileName;
        } else {
            if (!isConversionDisabled()) {
                result = fileName.substring(0, fileName.length() - 4) + Config.BT709_suffix;
            } else {
                result = fileName.substring(0, fileName.length() - 4) + Config.BT2020_suffix;
            }

        }
        return result;
    }

    /**
     * Makes the same choice as selectColorSpaceName.
     */
    public static String selectColorSpaceFile(String fileName) {
        String result = fileName;
        if (!isProfile6()) {
            result = fileName;
        } else {
            if (!isConversionDisabled()) {
                result = fileName.substring(0, fileName.length() - 4) + Config.BT709_suffix;
            } else {
                result = fileName.substring(0, fileName.length() - 4) + Config.BT2020_suffix;
            }

        }
        return result;
    }
    
    public static boolean isConversionDisabled()
    {
    	return getConversionLevel() == 0;
    }

    public static boolean isProfile6() {
        String value = getSystemProperty("bluray.profile.6");
        return "YES".equals(value);
    }

    public static int getConversionLevel() {
        String value = getSystemProperty("bluray.DynamicRangeConversion.Level");
        // A missing property counts as level 0; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static boolean isBit0Of26() {
        return (readPsr(PSR_26) & 1) == 1;
    }

    public static boolean isBit1Of26() {
        return (readPsr(PSR_26) & 2) == 2;
    }

    public static boolean isBit2Of26() {
        return (readPsr(PSR_26) & 4) == 4;
    }

    public static boolean isBit3Of26() {
        return (readPsr(PSR_26) & 8) == 8;
    }

    public static boolean isBit0Of25() {
        return isProfile6() && (readPsr(PSR_25) & 1) == 1;
    }

    public static boolean isBit1Of25() {
        return isProfile6() && (readPsr(PSR_25) & 2) == 2;
    }

    public static boolean isBit2Of25() {
        return isProfile6() && (readPsr(PSR_25) & 4) == 4;
    }

    public static boolean isBit3Of25() {
        return isProfile6() && (readPsr(PSR_25) & 8) == 8;
    }

    public static boolean isBit4Of25() {
        return isProfile6() && (readPsr(PSR_25) & 16) == 16;
    }

    public static int getReg27Low() {
        return readPsr(PSR_27) & 15;
    }

    public static int getReg27High() {
        return (readPsr(PSR_27) & 240) >>> 4;
    }

    public static int getReg28Low() {
        return readPsr(PSR_28) & 15;
    }

    public static int getReg28High() {
        return (readPsr(PSR_28) & 240) >>> 4;
    }

    /**
     * Takes bits 8–11, as mask 3840 is 0xF00; for PSR 28 = 0x321, low is 1, high is 2 and third is
     * 3.
     */
    public static int getReg28Third() {
        return (readPsr(PSR_28) & 3840) >>> 8;
    }

    public static int readPsr(int register) {
        RegisterAccess access = RegisterAccess.getInstance();
        return access != null ? access.getPSR(register) : 0;
    }

    /**
     * An exception from System.getProperty, such as a SecurityException, yields null, just as a
     * missing key does.
     */
    public static String getSystemProperty(String key) {
        String value = null;

        try {
            value = System.getProperty(key);
            return value;
        } catch (Exception e) {
            return value;
        }
    }
}
