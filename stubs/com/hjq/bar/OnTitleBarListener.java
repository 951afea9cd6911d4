// Stand-in for TitleBar (com.github.getActivity:TitleBar, not served here): clicks on a title bar.
package com.hjq.bar;

public interface OnTitleBarListener {

    default void onLeftClick(TitleBar titleBar) {}

    default void onTitleClick(TitleBar titleBar) {}

    default void onRightClick(TitleBar titleBar) {}
}
