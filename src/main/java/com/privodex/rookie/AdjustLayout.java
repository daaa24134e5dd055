package com.privodex.rookie;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.color.GLFilterBrightness;
import com.privodex.gl.filter.color.GLFilterColor;
import com.privodex.gl.filter.color.GLFilterLight;
import com.privodex.gl.filter.color.GLFilterSharpen;
import com.privodex.rookie.root.RookieType;
import com.privodex.ui.SeekBar;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The panel of one adjust action: a slider for each value the action names (highlight / shadow
 * has two) over its GL filter: clarity (the auto action) the contrast and fade, highlight and
 * shadow the tone curves of GLFilterLight, exposure GLFilterBrightness, colour, vibrance and
 * white balance the saturation, vibrance and temperature of GLFilterColor, sharpen
 * GLFilterSharpen. Each move runs the filter over the shown photo into the preview; the editor
 * runs it over the working image on apply.
 */
public class AdjustLayout extends LinearLayout implements SeekBar.OnEventListener {

    final GLFilter filter;
    final ActionType[] valueTypes;
    private final TextView[] titleViews;

    private final ImageView previewView;
    private final Bitmap shownBitmap;
    private Bitmap previewBitmap;

    public AdjustLayout(Context context, RookieType.ActionType actionType, ImageView previewView, Bitmap shownBitmap) {
        super(context);
        setOrientation(VERTICAL);
        this.previewView = previewView;
        this.shownBitmap = shownBitmap;

        GLContext glContext = GLContext.defaultContext();
        if (glContext.getTargetSurface() == null) {
            // the photo editor shows no GL view: its filters draw into a pbuffer
            glContext.changeOffscreenSurface(1, 1);
        }
        switch (actionType) {
            case ACTION_ADJUST_AUTO:
                filter = new GLFilterLight(glContext);
                valueTypes = new ActionType[]{ActionType.CLARITY};
                break;
            case ACTION_ADJUST_EXPOSURE:
                filter = new GLFilterBrightness(glContext);
                valueTypes = new ActionType[]{ActionType.EXPOSURE};
                break;
            case ACTION_ADJUST_COLOR:
                filter = new GLFilterColor(glContext);
                valueTypes = new ActionType[]{ActionType.COLOR};
                break;
            case ACTION_ADJUST_VIBRANCE:
                filter = new GLFilterColor(glContext);
                valueTypes = new ActionType[]{ActionType.VIBRANCE};
                break;
            case ACTION_ADJUST_WHITE_BALANCE:
                filter = new GLFilterColor(glContext);
                valueTypes = new ActionType[]{ActionType.WHITE_BALANCE};
                break;
            case ACTION_ADJUST_FADE:
                filter = new GLFilterLight(glContext);
                valueTypes = new ActionType[]{ActionType.FADE};
                break;
            case ACTION_ADJUST_HIGHLIGHT:
                filter = new GLFilterLight(glContext);
                valueTypes = new ActionType[]{ActionType.HIGHLIGHTS_TONE, ActionType.SHADOWS_TONE};
                break;
            default:
                filter = new GLFilterSharpen(glContext);
                valueTypes = new ActionType[]{ActionType.SHARPEN};
                break;
        }

        titleViews = new TextView[valueTypes.length];
        for (int i = 0; i < valueTypes.length; i++) {
            // clarity, fade and sharpen run from none up; the others both ways from none
            boolean fromNone = valueTypes[i] == ActionType.CLARITY || valueTypes[i] == ActionType.FADE || valueTypes[i] == ActionType.SHARPEN;
            float limit = valueTypes[i] == ActionType.EXPOSURE ? 0.5f : 1.0f;
            setFilterValue(valueTypes[i], 0);

            titleViews[i] = new TextView(context);
            titleViews[i].setTextColor(0xFFFFFFFF);
            titleViews[i].setGravity(Gravity.CENTER);
            addView(titleViews[i]);
            refreshTitle(i);

            SeekBar seekBar = new SeekBar(context);
            seekBar.updateSeekBarValue(fromNone ? 0 : -limit, limit, 0);
            seekBar.setTag(i);
            seekBar.setType(fromNone ? SeekBar.Type.DEFAULT : SeekBar.Type.FROM_CENTER);
            seekBar.setThumb(GlobalResource.getDrawable("bar_but_off"));
            seekBar.setProgressDrawable(GlobalResource.getDrawable("bar_on"), GlobalResource.getDrawable("bar_off"));
            seekBar.setOnEventListener(this);
            addView(seekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(40)));
        }
    }

    private void setFilterValue(ActionType valueType, float value) {
        switch (valueType) {
            case CLARITY: ((GLFilterLight) filter).setContrast(1 + value); break;
            case FADE: ((GLFilterLight) filter).setFade(value); break;
            case HIGHLIGHTS_TONE: ((GLFilterLight) filter).setHighlight(value); break;
            case SHADOWS_TONE: ((GLFilterLight) filter).setShadow(value); break;
            case COLOR: ((GLFilterColor) filter).setSaturation(value); break;
            case VIBRANCE: ((GLFilterColor) filter).setVibrance(value); break;
            case WHITE_BALANCE: ((GLFilterColor) filter).setTemperature(value); break;
            default: filter.setStrength(value); break;
        }
    }

    private float getFilterValue(ActionType valueType) {
        switch (valueType) {
            case CLARITY: return ((GLFilterLight) filter).getContrast() - 1;
            case FADE: return ((GLFilterLight) filter).getFade();
            case HIGHLIGHTS_TONE: return ((GLFilterLight) filter).getHighlight();
            case SHADOWS_TONE: return ((GLFilterLight) filter).getShadow();
            case COLOR: return ((GLFilterColor) filter).getSaturation();
            case VIBRANCE: return ((GLFilterColor) filter).getVibrance();
            case WHITE_BALANCE: return ((GLFilterColor) filter).getTemperature();
            default: return filter.getStrength();
        }
    }

    /**
     * The value's label with what the filter holds, in hundredths.
     */
    private void refreshTitle(int index) {
        titleViews[index].setText(valueTypes[index].asString() + " " + Math.round(getFilterValue(valueTypes[index]) * 100));
    }

    /**
     * A new bitmap: source drawn through the filter and read back, as the watermark blend makes
     * its bitmap.
     */
    public Bitmap processBitmap(Bitmap source) {
        final GLBuffer input = new GLBuffer(source, false);
        final GLBuffer output = filter.processBuffer(input, null);
        final AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        filter.getGLContext().bindingSync(new Runnable() {
            @Override
            public void run() {
                bitmap.set(output.createBitmap());
            }
        });
        input.release();
        return bitmap.get();
    }

    /**
     * The shown photo goes back into the preview; the filter is released.
     */
    public void release() {
        releasePreview();
        filter.destroy();
    }

    /**
     * The shown photo goes back into the preview, whose own bitmap is recycled; the filter stays.
     */
    public void releasePreview() {
        previewView.setImageBitmap(shownBitmap);
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - SeekBar.OnEventListener
    //----------------------------------------------------------------------------------------------

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean fromUser) {
        int index = (Integer) seekBar.getTag();
        setFilterValue(valueTypes[index], value);
        refreshTitle(index);

        Bitmap oldBitmap = previewBitmap;
        previewBitmap = processBitmap(shownBitmap);
        previewView.setImageBitmap(previewBitmap);
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean isDoubleTap) {
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        seekBar.resetSeekBarValue();
        onProgressChanged(seekBar, seekBar.getValue(), seekBar.getIntValue(), true);
    }
}
