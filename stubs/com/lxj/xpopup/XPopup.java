// Stand-in for XPopup (com.github.li-xiaojun:XPopup, not served here): builds popups over an activity.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public final class XPopup {

    public static final class Builder {

        private boolean mDestroyOnDismiss;

        public Builder(Context context) {}

        /**
         * Ignored here; XPopup uses it to lift the popup above the keyboard.
         */
        public Builder moveUpToKeyboard(boolean move) {
            return this;
        }

        public Builder isDestroyOnDismiss(boolean destroy) {
            mDestroyOnDismiss = destroy;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.setDestroyOnDismiss(mDestroyOnDismiss);
            return popup;
        }
    }
}
