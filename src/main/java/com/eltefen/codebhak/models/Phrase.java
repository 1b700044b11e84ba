/*
 * A plain mutable record with public fields and no logic; every new one starts visible.
 */
package com.eltefen.codebhak.models;

/**
 * A word of a list: its text, its dictionary id, the section letter for index rows and the
 * language it was looked up in.
 */
public class Phrase {
    public String phrase;
    public Integer id;
    public String index;
    public String language;
    public boolean isVisible = true;
}
