/*
 * A Switch with the two standard view constructors and no behavior of its own, usable from code
 * and from layouts.
 */
package com.cydanex.idcardauth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮，点击切换开与关
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
