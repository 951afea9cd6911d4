// Stand-in for XPopup (com.github.li-xiaojun:XPopup, not served here): a popup at the bottom of the screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context, Gravity.BOTTOM);
    }
}
