// Stand-in for ShapeView (com.github.getActivity:ShapeView, not served here): a button; the shape
// attributes (corners, gradients) are left to its background.
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ShapeButton extends AppCompatButton {

    public ShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
