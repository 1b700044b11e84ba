/*
 * Two translation directions, each tying a display name to four ModeDataBase roles; the directions
 * swap the main and translation databases, share one index and use different grammar, and
 * getModeFromName maps a stored name back to its direction.
 */
package com.eltefen.codebhak.data.Mode;

public enum ModeLanguage {
   
    MODE_MAIN_TO_ANOTHER("English", ModeDataBase.TRANSLATE_B_TO_A , 
            ModeDataBase.TRANSLATE_A_TO_B, ModeDataBase.TRANSLATE_INDEX,
            ModeDataBase.TRANSLATE_GRAMMAR_B_TO_A),
    MODE_ANOTHER_TO_MAIN("Another", ModeDataBase.TRANSLATE_A_TO_B,
            ModeDataBase.TRANSLATE_B_TO_A, ModeDataBase.TRANSLATE_INDEX,
            ModeDataBase.TRANSLATE_GRAMMAR_A_TO_B);
    
    /**
     * Used as the lookup key by getModeFromName, so each constant needs a distinct name.
     */
    private final String mName;
    private final ModeDataBase mMain;
    private final ModeDataBase mTranslation;
    private final ModeDataBase mIndex;
    private final ModeDataBase mGrammar;
    
    private ModeLanguage(String name,
                         ModeDataBase main,
                         ModeDataBase translation,
                         ModeDataBase index,
                         ModeDataBase grammar) {
        mName = name;
        mMain = main;
        mTranslation = translation;
        mIndex = index;
        mGrammar = grammar;
    }
    
    /**
     * Linear scan over values() using case-sensitive equals; "English" yields
     * MODE_MAIN_TO_ANOTHER, while an unknown or null name matches nothing and throws
     * IllegalArgumentException instead of returning null.
     */
    public static ModeLanguage getModeFromName(String name) {
        for (ModeLanguage mode : ModeLanguage.values()) {
            if (mode.getmName().equals(name)) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Invalid name");
    }

    public ModeDataBase getmGrammar() {
        return mGrammar;
    }

    public ModeDataBase getmIndex() {
        return mIndex;
    }

    public ModeDataBase getmMain() {
        return mMain;
    }

    public String getmName() {
        return mName;
    }

    public ModeDataBase getmTranslation() {
        return mTranslation;
    }
 
}
