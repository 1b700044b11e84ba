package com.eltefen.codebhak.data.appdata;

public final class AppDataContract {
    
    /**
     * Holds only table constants, so it is never instantiated.
     */
    private AppDataContract() {}
    
}
