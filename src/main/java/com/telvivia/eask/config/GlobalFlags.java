/*
 * A single mutable static flag shared across the process, with no synchronization.
 */
package com.telvivia.eask.config;

/**
 * App-wide flags. active is true while FloatPlayer's play list window is open.
 */
public class GlobalFlags {
    public static boolean active = false;
}
