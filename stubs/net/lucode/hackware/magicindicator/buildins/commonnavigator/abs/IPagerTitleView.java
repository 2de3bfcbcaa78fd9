// Stand-in for MagicIndicator (net.lucode.hackware): a tab title's callbacks (the library's obfuscated names a/c/e/f
// and the plain ones; either set may be implemented).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    default void onSelected(int index, int totalCount) { e(index, totalCount); }
    default void onDeselected(int index, int totalCount) { a(index, totalCount); }
    default void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) { c(index, totalCount, leavePercent, leftToRight); }
    default void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) { f(index, totalCount, enterPercent, leftToRight); }
    default void e(int index, int totalCount) { }
    default void a(int index, int totalCount) { }
    default void c(int index, int totalCount, float leavePercent, boolean leftToRight) { }
    default void f(int index, int totalCount, float enterPercent, boolean leftToRight) { }
}
