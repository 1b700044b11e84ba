/*
 * Computes the screen positions of views; instances carry no state, so each call stands alone.
 */
package com.eltefen.codebhak.selector;

import android.app.Activity;
import android.view.View;

/**
 * Finds where a view lies on the screen, for placing popup windows next to it.
 */
public class AM_View {
    public static AM_View initialize(Activity activity, View view) {
        // The arguments are not kept; every call returns a new, empty instance.
        return new AM_View();
    }

    /** The view's top right corner in screen coordinates. */
    public Vertex getTopRightVertex(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // getLocationOnScreen gives the top-left corner, and adding the width moves to the right
        // edge: a 200-pixel-wide view at (40, 300) gives (240, 300).
        return new Vertex(location[0] + view.getWidth(), location[1]);
    }

    public static class Vertex {
        private final int positionX;
        private final int positionY;

        Vertex(int positionX, int positionY) {
            this.positionX = positionX;
            this.positionY = positionY;
        }

        public int getPositionX() {
            return positionX;
        }

        public int getPositionY() {
            return positionY;
        }
    }
}
