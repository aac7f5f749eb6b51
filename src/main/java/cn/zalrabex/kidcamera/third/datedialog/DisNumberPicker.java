/*
 * A NumberPicker that restyles its children as they are added: every addView overload calls super
 * first and then styleEditText. That gives any EditText child white text at 20 scaled pixels and
 * leaves other views untouched.
 */
package cn.zalrabex.kidcamera.third.datedialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class DisNumberPicker extends NumberPicker {
    public DisNumberPicker(Context context) {
        super(context);
    }

    public DisNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void addView(View child) {
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleEditText(child);
    }

    /**
     * Uses no fields of this subclass, which matters because the parent constructor can add its
     * children before subclass fields are set.
     */
    public void styleEditText(View child){
        if(child instanceof EditText){

            ((EditText)child).setTextColor(Color.parseColor("#FFFFFF"));
            ((EditText)child).setTextSize(20);
        }
    }

}
