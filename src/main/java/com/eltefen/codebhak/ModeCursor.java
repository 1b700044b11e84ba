/*
 * Defines cursor modes, each with a numeric position and a name string, and finds a mode from
 * either value. Both lookups scan values() in declaration order and throw IllegalArgumentException
 * when nothing matches. toString returns the stored name instead of the constant's identifier.
 */
package com.eltefen.codebhak;

public enum ModeCursor {

    /**
     * Meaning
     */
    MEANING_ID(0, "MEANING_ID"),
    MEANING_WORD(1, "MEANING_WORD"),
    /**
     * Translation
     */
    TRANSLATED_WORD(2, "TRANSLATED_WORD"),
    /**
     * Grammar id
     */
    GRAMMAR_PHRASE_ID(3, "GRAMMAR_PHRASE_ID"),
    PHRASE_ID(4, "PHRASE_ID"),

    /**
     * Transcription
     */
    TRANSCRIPTION_PHRASE_ID(5, "PHRASE_ID"),
    TRANSCRIPTION_MEANING_ID(6, "PHRASE_ID"),
    TRANSCRIPTION_MEANING_WORD(7, "PHRASE_ID"),

    /**
     * Grammar
     */
    GRAMMAR_MEANING_ID(8, "GRAMMAR_PHRASE_ID"),
    GRAMMAR_MEANING_WORD(9, "GRAMMAR_PHRASE_ID");

    private final int mPosition;

    /**
     *
     * The internal name for this cursor mode.
     */
    private final String mName;

    ModeCursor(int position, String name) {
        mPosition = position;
        mName = name;
    }

    /**
     * Several constants share a name. "PHRASE_ID" belongs to PHRASE_ID and to all three
     * transcription modes, so it returns PHRASE_ID, the first one declared. "GRAMMAR_PHRASE_ID"
     * likewise returns GRAMMAR_PHRASE_ID. A null name matches no mode and throws.
     */
    public static ModeCursor getModeFromName(String name) {
        for (ModeCursor mode : values()) {
            if (mode.mName.equals(name)) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Invalid name");
    }

    /**
     * Positions 0 through 9 are each used by exactly one constant, so any of them resolves and
     * every other value throws.
     */
    public static ModeCursor getModeFromPosition(int position) {
        for (ModeCursor mode : values()) {
            if (mode.mPosition == position) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Invalid nav drawer position");
    }

    /**
     * Returns the readable name for cursor.
     *
     * @return the cursor's name
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the cursor's position.
     *
     * @return the cursor's position
     */
    public int getPosition() {
        return mPosition;
    }

    @Override
    public String toString() {
        return mName;
    }
}
