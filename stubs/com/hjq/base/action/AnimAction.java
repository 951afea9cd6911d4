// Stand-in for the template's base library (com.hjq.base, in no registry): dialog window animations.
package com.hjq.base.action;

public interface AnimAction {

    int ANIM_DEFAULT = -1;
    int ANIM_EMPTY = 0;
    int ANIM_IOS = android.R.style.Animation_Dialog;
    int ANIM_BOTTOM = android.R.style.Animation_InputMethod;
}
