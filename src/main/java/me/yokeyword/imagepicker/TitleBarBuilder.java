/*
 * Collects title-bar styling values through chainable setters into package-visible fields. build()
 * has an empty body, so applying these values is left to other code in this package that reads the
 * fields. Any value not set stays 0.
 */
package me.yokeyword.imagepicker;

import android.support.annotation.DrawableRes;

public class TitleBarBuilder {
    int barColor;
    int barHeight;
    int btnbackBg;
    int titleColor;
    int titleLocation;
    float titleSize;

    public TitleBarBuilder setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public TitleBarBuilder setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public TitleBarBuilder setBarHeight(int barPxHeight) {
        this.barHeight = barPxHeight;
        return this;
    }

    public TitleBarBuilder setBarBackground(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public TitleBarBuilder setBtnBackBackground(@DrawableRes int btnbackBgRes) {
        this.btnbackBg = btnbackBgRes;
        return this;
    }

    public TitleBarBuilder setTitleLocation(int titleLocation) {
        this.titleLocation = titleLocation;
        return this;
    }

    /**
     * The body is empty, so calling this creates and changes nothing.
     */
    public void build() {
    }
}
