/*
 * Builds a capture overlay that consumes every touch and stacks a full-size background view
 * beneath a horizontal row of two equally weighted seek bars. Sizes are computed first, then the
 * background and the row are created and added, background first. Callers then set how many bars
 * are visible and attach one listener that every bar shares. They also set and read values by
 * index and choose each bar's thumb from a slider name. Each bar's tag holds its index, so the
 * shared listener can tell the bars apart.
 */
package com.privodex.zlegacy.glio.capture.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ui.SeekBar;
import com.privodex.zlegacy.GlobalClass;
import com.privodex.zlegacy.glio.camera.GLIOCameraDefaults;

import java.util.ArrayList;

public class GLIOCaptureSeekBarView extends RelativeLayout {

    @SuppressWarnings("unused")
    private static final String TAG = "JBGLCaptureSeekBarView";

    /**
     * initSeekBar creates this many bars, and seekBarCount starts at this value.
     */
    protected final int SEEKBAR_MAX_COUNT = 2;

    protected int layoutHeight;
    protected int layoutSpacing;
    protected int seekbarSpacing;

    protected LinearLayout seekBarLayout;
    protected ArrayList<SeekBar> seekBarList = new ArrayList<SeekBar>();
    /**
     * Number of bars meant to be visible; setSeekBarCount hides every bar whose index is at or
     * above it.
     */
    public int seekBarCount;

    protected View backgroundView;

    public boolean shown = false;
    public boolean cacheShown = false;
    public boolean filterShown = false;


    public GLIOCaptureSeekBarView(Context context) {
        super(context);

        // Sizes come first because initSeekBar reads layoutHeight and layoutSpacing. The size
        // getters are protected and called from this constructor, so a subclass override runs
        // before that subclass's own fields are assigned.
        initViewSize();

        initBg(context);
        initSeekBar(context);

        // The background is added first so it sits below the bar row and is drawn behind it.
        this.addView(backgroundView);
        this.addView(seekBarLayout);

        // The listener returns true for every event, so touches anywhere on the overlay, empty
        // areas included, stop here instead of reaching views beneath it.
        this.setOnTouchListener(noneListener);
    }

    protected int getLayoutHeight() {
        return (int) GlobalResource.getDimension("capture_filter_seekbar_height");
    }

    /**
     * On a tablet the outer margin is a tenth of the content width, for example 80 for a width of
     * 800; on other screens it comes from a dimension resource.
     */
    protected int getLayoutSpacing() {
        // 태블릿의 경우, 넓은 여백을 허용하여예쁘게 보이게 한다.
        return (int) ((GlobalFeature.getScreenType().isTablet()) ? GlobalFeature.getContentSize().width * 0.1f : GlobalResource.getDimension("capture_filter_seekbar_layout_spacing"));
    }

    protected int getSeekbarSpacing() {
        return (int) GlobalResource.getDimension("capture_filter_seekbar_spacing");
    }

    protected void initViewSize(){

        layoutHeight = getLayoutHeight();

        layoutSpacing = getLayoutSpacing();

        // separator
        int spacing = getSeekbarSpacing();
        // Half the bar gap is taken from the outer margin and given back as side padding on each
        // bar in setSeekBarTypeWithSliderName. Example: margin 40 and gap 20 give row padding 30
        // and bar padding 10, so the edges still measure 40 and the two bars end up 20 apart.
        layoutSpacing = layoutSpacing - (spacing /2);
        seekbarSpacing = spacing /2;
    }

    protected void initSeekBar(Context context) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutHeight);
        seekBarLayout = new LinearLayout(context);
        seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        seekBarLayout.setGravity(Gravity.CENTER);
        seekBarLayout.setLayoutParams(layoutParams);
        seekBarLayout.setClipToPadding(false);
        // With clipToPadding off, a thumb drawn past a bar's end stays visible inside the margin.
        seekBarLayout.setPadding(layoutSpacing, 0, layoutSpacing, 0);


        // 2개까지만 생성
        seekBarCount = SEEKBAR_MAX_COUNT;

        // Drawables
        Drawable seekBarOnDrawable = GlobalResource.getDrawable("bar_on");
        Drawable seekBarOffDrawable = GlobalResource.getDrawable("bar_off");

        // Both track drawables are shared by every bar and stretched to the row height; a missing
        // resource is passed on as null.
        if(seekBarOnDrawable != null) {
            seekBarOnDrawable.setBounds(0, 0, seekBarOnDrawable.getIntrinsicWidth(), layoutHeight);
        }

        if(seekBarOffDrawable != null) {
            seekBarOffDrawable.setBounds(0, 0, seekBarOffDrawable.getIntrinsicWidth(), layoutHeight);
        }

        // Add
        for ( int seek_i = 0; seek_i < seekBarCount; seek_i++ ) {

            LinearLayout.LayoutParams seekbarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight, 1);

            SeekBar seekBar = null;

            // If exist SeekBar for service
            if (this.useCustomSeekBarClass()) {
                // When the defaults name a SeekBar class, it is built by reflection through a
                // Context constructor; any exception leaves seekBar null, so the default bar below
                // is used.
                try {
                    if (GLIOCameraDefaults.contains("defaultSeekBarClass")) {
                        seekBar = (SeekBar) GlobalClass.getConstructor(GlobalClass.forName(GLIOCameraDefaults.getString("defaultSeekBarClass")), Context.class).newInstance(context);
                    }
                } catch (Exception e) {
                }
            }

            // SeekBar
            if (seekBar == null) {
                seekBar = new SeekBar(context, 0.0f, 1.0f, 0.0f);
            }

            Drawable seekBarThumb = GlobalResource.getDrawable("bar_but_off");
            // The thumb is a square with side layoutHeight.
            seekBarThumb.setBounds(0, 0, layoutHeight, layoutHeight);

            // The tag is the bar's index, which is how the single listener from
            // setOnSeekBarEventListener tells the bars apart.
            seekBar.setTag(seek_i);
            seekBar.setThumb(seekBarThumb);
            seekBar.setThumbOffset((int) GlobalResource.getDimension("capture_filter_seekbar_thumb_offset"));
            seekBar.setProgressDrawable(seekBarOnDrawable, seekBarOffDrawable);
            seekBar.setLayoutParams(seekbarLayoutParams);
            // Every bar starts with range 0 to 1 and value 0, whichever class built it.
            seekBar.updateSeekBarValue(0.0f, 1.0f, 0.0f);

            seekBarList.add(seekBar);
            seekBarLayout.addView(seekBar);
        }
    }

    protected void initBg(Context context) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        backgroundView = new View(context);
        backgroundView.setBackgroundColor(Color.parseColor("#a60a0a0a"));
        backgroundView.setLayoutParams(layoutParams);
    }

    public void setSeekBarCount(int seek_count) {

        seekBarCount = seek_count;

        // Walks both built bars: indices below seek_count are shown and the rest are hidden, so 1
        // shows only the first bar and 0 hides both.
        for ( int seek_i = 0; seek_i < 2; seek_i++ )
        {
            SeekBar seekBar = seekBarList.get(seek_i);

            // Hide
            if ( seek_i >= seekBarCount ) {
                seekBar.setVisibility(View.GONE);
            }

            // Show
            else {
                seekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnSeekBarEventListener(SeekBar.OnEventListener listener){

        for(int i = 0; i < seekBarList.size(); i++){
            seekBarList.get(i).setOnEventListener(listener);
        }
    }

    public void setSeekBarValue(float value, int position){

        // Positions past the built bars are ignored.
        if(position < seekBarList.size()){
            seekBarList.get(position).setValue(value);
        }
    }

    /**
     * Matches slider_name against either the English name or its localized string; any other name
     * gets the plain thumb. This method also applies the half-gap side padding, so a bar has no
     * such padding until this runs for it.
     */
    public void setSeekBarTypeWithSliderName(String slider_name, int index){

        SeekBar seekBar = seekBarList.get(index);
        if(seekBar != null) {

            // Texture
            if (slider_name.equals("Texture") || slider_name.equals(GlobalResource.getString("filter_texture"))) {
                seekBar.setThumb(GlobalResource.getDrawable("bar_but_texture"));
            }

            // Light Leak
            else if (slider_name.equals("Light Leak") || slider_name.equals(GlobalResource.getString("filter_light_leak"))) {
                seekBar.setThumb(GlobalResource.getDrawable("bar_but_lightleak"));
            }

            // Smoothing
            else if (slider_name.equals("Smoothing") || slider_name.equals(GlobalResource.getString("filter_skin_smoothing"))) {
                seekBar.setThumb(GlobalResource.getDrawable("bar_but_smoothing"));
            }

            else {
                seekBar.setThumb(GlobalResource.getDrawable("bar_but_off"));
            }

            seekBar.setPadding(seekbarSpacing, 0, seekbarSpacing, 0);
        }
    }

    public float getSeekBarValueAtIndex(int index){
        float value = 0.0f;

        // An index past the built bars returns 0.
        if(index < seekBarList.size()){
            value = seekBarList.get(index).getValue();
        }

        return value;
    }

    public void cacheFilterShown(){
        // isShown() is true only when this view and every ancestor are visible.
        filterShown = this.isShown();
    }

    /**
     * Returning true makes initSeekBar try the configured bar class; a subclass returning false
     * always gets the default bar.
     */
    protected boolean useCustomSeekBarClass() {
        return true;
    }

    //region Private Callback
    private OnTouchListener noneListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    //endregion
}
