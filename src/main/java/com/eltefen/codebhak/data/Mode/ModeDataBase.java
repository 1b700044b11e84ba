/*
 * Names the five dictionary databases. Adding or reordering constants shifts every lookup made by
 * ordinal.
 */
package com.eltefen.codebhak.data.Mode;

/**
 * The dictionary databases. The order follows DataBaseProperty.DATABASES_NAMES, which is indexed by
 * ordinal().
 */
public enum ModeDataBase {
    TRANSLATE_A_TO_B,
    TRANSLATE_B_TO_A,
    TRANSLATE_INDEX,
    TRANSLATE_GRAMMAR_B_TO_A,
    TRANSLATE_GRAMMAR_A_TO_B
}
