/*
 * Holds a process-wide mode and two image names in public static fields that any caller can
 * change, plus a Base64 helper.
 */
package com.eltefen.codebhak.data.Mode;

import android.util.Base64;

public class ModeState {
   
    public static Mode mMode;
    public static String mIageName_one;
    public static String mIageName_two;


    public static String getCorrentImageName_one() {
        return mIageName_one;
    }

    public static String getCorrentImageName_two() {
        return mIageName_two;
    }
    
    // Decodes a Base64-encoded image name.
    public static String setCorrentImageName(String currentImageName) {
        // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, and the bytes
        // become text in the platform's default charset.
        byte[] data = Base64.decode(currentImageName.getBytes(), 0);
        return new String(data);
    }
    
   
}
