// Stand-in for MagicIndicator (net.lucode.hackware): bounds of a tab and of its content.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft, mTop, mRight, mBottom;
    public int mContentLeft, mContentTop, mContentRight, mContentBottom;
    /** The library's obfuscated names of the same eight values (a = left ... h = content bottom), kept equal by sync(). */
    public int a, b, c, d, e, f, g, h;

    public PositionData sync() {
        a = mLeft; b = mTop; c = mRight; d = mBottom;
        e = mContentLeft; f = mContentTop; g = mContentRight; h = mContentBottom;
        return this;
    }

    public int width() { return mRight - mLeft; }
    public int horizontalCenter() { return mLeft + width() / 2; }
}
