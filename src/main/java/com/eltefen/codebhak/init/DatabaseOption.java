/*
 * Pairs a database file name with its size on the server; both are fixed at construction and only
 * read afterwards.
 */
package com.eltefen.codebhak.init;

/**
 * A database file name with its size on the server.
 */
public class DatabaseOption {

    private final String mName;
    private final int mSize;

    public DatabaseOption(String name, int size) {
        mName = name;
        mSize = size;
    }

    public String getName() {
        return mName;
    }

    public int getSize() {
        return mSize;
    }
}
