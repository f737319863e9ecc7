/*
 * Maps each FilterConfig row to a new GPUImage filter. FilterActivity's rows follow the enum
 * values and their titles, and createFilter builds the filter for the chosen value. FilterCallback
 * is the hook through which a chosen filter is passed on.
 */
package com.welsatra.beautyphotoeditor.utils;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The filters that FilterActivity offers, one FilterConfig per row; NORMAL is the plain photo.
 */
public class FilterUtils {

    public enum FilterConfig {
        NORMAL("Normal"), SEPIA("Sepia"), GRAYSCALE("Grayscale"), INVERT("Invert"), SKETCH("Sketch"), VIGNETTE("Vignette");

        /**
         * Label shown for the row.
         */
        public final String title;

        FilterConfig(String title) {
            this.title = title;
        }
    }

    public interface FilterCallback {
        void onFilterSelected(GPUImageFilter filter);
    }

    /**
     * Returns a fresh filter on every call, so callers never share one filter's state. NORMAL
     * falls through to the default, a plain GPUImageFilter, which passes the image through
     * unchanged.
     */
    public static GPUImageFilter createFilter(Context context, FilterConfig config) {
        switch (config) {
            case SEPIA:
                return new GPUImageSepiaFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            default:
                return new GPUImageFilter();
        }
    }
}
