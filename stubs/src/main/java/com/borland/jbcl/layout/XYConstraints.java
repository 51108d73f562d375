package com.borland.jbcl.layout;

/**
 * Stands in for XYConstraints of the outside layout library (com.borland.jbcl.layout), which no
 * registry serves: where XYLayout places a component; a width or height below 1 means the
 * component's preferred size.
 */
public class XYConstraints {
    int x;
    int y;
    int width;
    int height;

    public XYConstraints(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
