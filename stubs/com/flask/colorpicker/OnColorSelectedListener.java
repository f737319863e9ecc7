/*
 * Receives the chosen colour int.
 */
package com.flask.colorpicker;

/**
 * Stand-in for the colour-picker library's listener (see ColorPickerView).
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
