/*
 * Holds one sticker set's drawable ids; the array is stored and returned as given, not copied.
 */
package com.welsatra.beautyphotoeditor.model;

/**
 * One sticker set: drawable resource ids shown together under one tab.
 */
public class StickerGroup {
    int[] stickers;

    public int[] getStickers() {
        return stickers;
    }

    public void setStickers(int[] stickers) {
        this.stickers = stickers;
    }
}
