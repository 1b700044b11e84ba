/*
 * Holds the set-up's connection failure state, its only constant.
 */
package com.eltefen.codebhak.init;

/**
 * The state of the database set-up (AbstractInitDatabase.STATE).
 */
public enum stateMode {
    MODE_CONNECTION_ERROR
}
