// Stand-in for huburt's NewbieGuide (com.app.hubert.guide), which no registry serves: the shapes a highlight is cut out in.
package com.app.hubert.guide.model;

public interface HighLight {
    enum Shape {
        CIRCLE, RECTANGLE
    }
}
