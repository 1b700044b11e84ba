/*
 * Four main-screen modes, each tied to a fixed drawer position. The lookups by constant name and
 * by position return null when nothing matches.
 */
package com.eltefen.codebhak.data.Mode;

/**
 * The screen modes of the main activity. The position is the mode's entry in the navigation drawer.
 */
public enum Mode {

    WORDBOOK_BROWSE(0),
    WORDBOOK_FAVORITES(1),
    WORDBOOK_HISTORY(2),
    TSC_CAMERA(3);

    private final int mPosition;

    private Mode(int position) {
        mPosition = position;
    }

    /**
     * Matches the constant's name; a null or unknown name gives null (no mode).
     */
    public static Mode getModeFromName(String name) {
        // equals is called on the constant's name, so a null argument matches nothing without
        // throwing. For example, "TSC_CAMERA" gives TSC_CAMERA and "tsc_camera" gives null.
        for (Mode mode : Mode.values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * An unknown position gives null.
     */
    public static Mode getModeFromPosition(int position) {
        // Positions run 0 to 3 with no repeats, so the first match is the only one. For example, 2
        // gives WORDBOOK_HISTORY and 4 gives null.
        for (Mode mode : Mode.values()) {
            if (mode.mPosition == position) {
                return mode;
            }
        }
        return null;
    }

    public int getPosition() {
        return mPosition;
    }
}
