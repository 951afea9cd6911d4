// Stand-in for the template's widget library (com.hjq.widget, in no registry): an on/off switch.
package com.hjq.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int checkedColor, int uncheckedColor) {
        setTrackTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{checkedColor, uncheckedColor}));
    }
}
