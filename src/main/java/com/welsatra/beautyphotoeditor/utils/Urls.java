/*
 * Lists the share screen's extra apps; index i names EditorUtils.moreApps[i], so all three arrays
 * must stay three entries long.
 */
package com.welsatra.beautyphotoeditor.utils;

/**
 * Names and store packages of the apps in EditorUtils.moreApps, in the same order.
 */
public class Urls {
    public static final String[] appNames = {"Collage Maker", "Photo Frames", "Sketch Camera"};
    public static final String[] appPackages = {"com.example.collagemaker", "com.example.photoframes", "com.example.sketchcamera"};
}
