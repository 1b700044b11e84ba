/*
 * An immutable value for one slider card: it is set up once by the constructor, and only getters
 * follow.
 */
package com.eltefen.codebhak.slider;

import android.net.Uri;

/**
 * One promoted app of the slider: texts, store package and its image (downloaded from urlImage,
 * else the bundled resImage).
 */
public class DataModel {

    private String header;
    private String footer;
    private String description;
    private String packageName;
    private Uri urlImage;
    private int resImage;

    /**
     * The arguments are stored unchanged, so nulls pass straight through to the getters.
     */
    public DataModel(String header, String footer, String description, String packageName, Uri urlImage) {
        this.header = header;
        this.footer = footer;
        this.description = description;
        this.packageName = packageName;
        this.urlImage = urlImage;
    }

    public String getHeader() {
        return header;
    }

    public String getFooter() {
        return footer;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public Uri getUrlImage() {
        return urlImage;
    }

    public int getResImage() {
        return resImage;
    }
}
