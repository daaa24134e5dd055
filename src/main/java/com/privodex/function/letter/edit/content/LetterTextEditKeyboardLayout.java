/*
 * Keyboard text-entry panel for a letter text. It finds its LetterTextEditKeyboardText child and
 * registers itself as that field's text watcher and back listener. Each change is cut to
 * LetterTextValue's byte limit and forwarded to mManager as a "text" edit with rendering
 * requested. onCategoryEditStart shows the soft keyboard in adjust-resize mode, while confirm,
 * cancel and the back key hide it.
 */
package com.privodex.function.letter.edit.content;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.privodex.GR;
import com.privodex.R;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.edit.LetterTextEditContentLayout;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.util.StringUtil;
import com.privodex.util.UIUtil;

public class LetterTextEditKeyboardLayout extends LetterTextEditContentLayout
                                                implements TextWatcher,
                                                            LetterTextEditKeyboardText.OnBackListener {

    protected LetterTextEditKeyboardText mKeyboardText;

    /**
     * Layout and content both sit at TOP; the top height comes from the keyboard-height dimension
     * and the bottom height from the default content-layout height.
     */
    @Override
    public int defaultTopHeight() {
        return GR.dimenInt(R.dimen.av_letter_text_keyboard_height);
    }

    @Override
    public int defaultBottomHeight() {
        return GR.dimenInt(R.dimen.av_letter_text_edit_content_layout_default_height);
    }

    @Override
    public Position defaultLayoutPosition() {
        return Position.TOP;
    }

    @Override
    public Position defaultContentPosition() {
        return Position.TOP;
    }

    public LetterTextEditKeyboardLayout(Context context) {
        super(context, null);
    }

    public LetterTextEditKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (childView, id) -> {
            if (childView instanceof LetterTextEditKeyboardText) {
                mKeyboardText = (LetterTextEditKeyboardText) childView;
                mKeyboardText.addTextChangedListener(this);
                mKeyboardText.setOnBackListener(this);
            }
        });
    }
    
    /**
     * Because this layout is the field's registered watcher, setting the text runs onTextChanged,
     * which sends it to mManager unless mConfirmed is set; the cursor is then moved to the end.
     */
    public void onCategoryEditInit(LetterText letterText, Time time) {
        mKeyboardText.setText(letterText.getText());
        mKeyboardText.setSelection(mKeyboardText.length());
    }

    public void onCategoryEditStart() {

        if (mKeyboardText != null) {
            // The inherited event counter is captured now and compared when the post runs; if
            // another editing event happened in between, both the resize mode and the keyboard are
            // skipped.
            final int editingEventCount = mEditingEventCount;
            mKeyboardText.post(() -> {
                if (editingEventCount == mEditingEventCount) {

                    // Make window flag to set adjust resize to EditText can go to upper from keyboard
                    final Context context = mKeyboardText.getContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (activity.getWindow() != null) {
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                    }

                    // Show keyboard
                    mKeyboardText.requestFocus();
                    // The soft-input request is posted again so that it runs after focus has been
                    // taken.
                    mKeyboardText.post(() -> {
                        InputMethodManager inputMethodManager
                                = ((InputMethodManager) mKeyboardText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE));
                        inputMethodManager.showSoftInput(mKeyboardText, InputMethodManager.SHOW_IMPLICIT);
                    });
                }
            });
        }

        // Runs whether or not the keyboard field exists: replays the option map at Time.invalid()
        // and disables the editing-text animation.
        mManager.playOptionMap(Time.invalid());
        mManager.setEditingTextAnimationEnable(false);
    }

    @Override
    public void onCategoryEditConfirm() {
        clearKeyboardText();
    }

    @Override
    public void onCategoryEditCancel() {
        clearKeyboardText();
    }

    /**
     * Only hides the keyboard; the field's text is left as it is.
     */
    private void clearKeyboardText() {
        if (mKeyboardText != null) {
            InputMethodManager inputMethodManager
                    = ((InputMethodManager) mKeyboardText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            // No hide flag is passed, so the keyboard is hidden whether it was opened implicitly
            // or explicitly by the user.
            inputMethodManager.hideSoftInputFromWindow(mKeyboardText.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackKeyPressed() {
        if (mKeyboardText != null) {
            InputMethodManager inputMethodManager
                    = ((InputMethodManager) mKeyboardText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
            inputMethodManager.hideSoftInputFromWindow(mKeyboardText.getWindowToken(), 0);

            // After the keyboard is hidden, the back press is reported as a "back-pressed" option;
            // nothing is sent if the field was never found.
            mManager.editOptionMap(OptionMap.getMap("back-pressed", true));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // E.g. if the limit cuts the string, the field is reset to the cut text, which fires this
        // method again; that nested call finds the text unchanged and only sends it, so the loop
        // stops after one round.
        String text = StringUtil.getLimitedText(s.toString(), LetterTextValue.defaultLimitByteCount());
        if (!text.contentEquals(s)) {
            mKeyboardText.setText(text);
            mKeyboardText.setSelection(text.length());
        }

        // Set text
        if (!mConfirmed) {
            mManager.editOptionMap(OptionMap.getMap("text", text, "render", true));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
