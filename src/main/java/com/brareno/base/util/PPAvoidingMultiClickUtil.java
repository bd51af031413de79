/*
 * Holds one mutable static flag that callers set and read directly.
 */
package com.brareno.base.util;

public class PPAvoidingMultiClickUtil {
    public static boolean uploadButtonDisableForCustomCenter = false;
}
