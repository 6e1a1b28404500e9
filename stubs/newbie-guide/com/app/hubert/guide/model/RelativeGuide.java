// Stand-in for huburt's NewbieGuide (com.app.hubert.guide), which no registry serves: a layout placed beside a highlight (Gravity LEFT, RIGHT, TOP, BOTTOM; otherwise on it),
// padding pixels away.
package com.app.hubert.guide.model;

public class RelativeGuide {
    public final int layout;
    public final int gravity;
    public final int padding;

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }
}
