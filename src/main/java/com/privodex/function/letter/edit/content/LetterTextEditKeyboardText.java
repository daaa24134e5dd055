package com.privodex.function.letter.edit.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field of the text-entry panel. The back key pressed while the keyboard is up goes to
 * its OnBackListener before the keyboard closes.
 */
public class LetterTextEditKeyboardText extends AppCompatEditText {

    public interface OnBackListener {
        void onBackKeyPressed();
    }

    protected OnBackListener mOnBackListener;

    public LetterTextEditKeyboardText(Context context) {
        super(context);
    }

    public LetterTextEditKeyboardText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackListener(OnBackListener listener) {
        mOnBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnBackListener != null) {
            mOnBackListener.onBackKeyPressed();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
