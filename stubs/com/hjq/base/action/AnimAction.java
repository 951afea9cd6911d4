// Stand-in for the template's base library (com.hjq.base, in no registry): dialog window animations.
package com.hjq.base.action;

public interface AnimAction {

    /**
     * In this stub the iOS-style animation is the platform's dialog animation, not a style from
     * the library's own resources.
     */
    int ANIM_IOS = android.R.style.Animation_Dialog;
}
