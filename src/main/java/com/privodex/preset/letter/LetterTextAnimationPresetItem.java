/*
 * Describes one letter-text animation preset built from XML attributes and linked to its category
 * group. The thumbnail methods build drawable resource names from a group-name pattern that
 * contains "%02d_t", and they work out preview timing from the frame-count and fps strings. The
 * animator methods rewrite the configured class name into a GL render class name, look it up in
 * several packages by reflection, and fall back to GLRenderLetterNoneAnimator when none is found.
 * parsableDescription writes the attributes back out as a preset-item XML element.
 */
package com.privodex.preset.letter;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.animator.GLRenderLetterNoneAnimator;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.PresetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LetterTextAnimationPresetItem extends PresetItem {

    protected LetterTextAnimationPresetGroup mGroup;
    protected String mName;
    protected String mAnimatorClass;
    protected String mFrontDuration;
    protected String mBackDuration;
    protected String mThumbnailImage;
    protected String mThumbnailGroupName;
    protected String mThumbnailFrameCount;
    protected String mThumbnailLoopStart;
    protected String mThumbnailFps;

    @Override
    public void initAttributes(OptionMap attributes) {
        this.mName = attributes.getString("name");
        this.mThumbnailImage = attributes.getString("thumbnail-image");
        this.mThumbnailGroupName = attributes.getString("thumbnail-group-name");
        this.mThumbnailFrameCount = attributes.getString("thumbnail-frame-count");
        // Only the loop start gets an explicit default; it is "0" when the attribute is absent.
        this.mThumbnailLoopStart = attributes.getString("thumbnail-loop-start", "0");
        this.mThumbnailFps = attributes.getString("thumbnail-fps");
        this.mFrontDuration = attributes.getString("front-duration");
        this.mBackDuration = attributes.getString("back-duration");
        this.mAnimatorClass = attributes.getString("animator-class");
    }

    /**
     * Must be called before isPremium, which reads the premium value through this group.
     */
    public void initGroup(LetterTextAnimationPresetGroup mParsingGroup) {
        this.mGroup = mParsingGroup;
    }

    @Override
    public boolean isPremium() {
        // Any positive integer counts as premium, so "0" means free; a non-numeric string throws
        // NumberFormatException.
        return Integer.valueOf(mGroup.getPremium()) > 0;
    }

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    public Drawable getFrontDrawable() {
        // An empty group name selects the fixed "text_ani_none_t" drawable instead of a numbered
        // frame.
        if ( mThumbnailGroupName.equalsIgnoreCase("") ) {
            return GlobalResource.getDrawable("text_ani_none_t");
        }
        else if ( !mThumbnailGroupName.isEmpty() ) {
            // Fills the placeholder with the loop-start frame, e.g. "abc_%02d_t" with loop start
            // "3" becomes "abc_03_t".
            String frontImageName = mThumbnailGroupName.replace("%02d_t", String.format("%02d_t", Integer.parseInt(mThumbnailLoopStart)));
            return GlobalResource.getDrawable(frontImageName);
        }
        return null;
    }

    public AnimationDrawable getAnimationDrawable() {
        if ( !mThumbnailGroupName.isEmpty() ) {
            AnimationDrawable animateDrawable = new AnimationDrawable();
            // Matches the longest leading run that does not begin "_%02d_t", e.g.
            // "text_ani_fade_%02d_t" gives "text_ani_fade", which leads to the resource
            // "image_sequence_text_ani_fade".
            Pattern pattern = Pattern.compile("^((?!_%02d_t).)*");
            Matcher matcher = pattern.matcher(mThumbnailGroupName);
            if (matcher.find()) {
                // The cast requires the resource to be an animation-list drawable.
                animateDrawable = (AnimationDrawable) GlobalResource.getDrawable("image_sequence_" + matcher.group());
            }
            else {
                animateDrawable = (AnimationDrawable) GlobalResource.getDrawable("image_sequence_text_ani_fade");
                try {
                    throw new Throwable("image_sequence_text_anim~ 리소스 찾을 수 없음. 확인 필요");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            return animateDrawable;
        }
        return null;
    }

    public LetterTextAnimationPresetGroup getGroup() {
        return this.mGroup;
    }

    public String getName() {
        return this.mName;
    }

    public String getThumbnailImage() {
        return this.mThumbnailImage;
    }

    public String getThumbnailGroupName() {
        return this.mThumbnailGroupName;
    }

    public String getThumbnailFrameCount() {
        return this.mThumbnailFrameCount;
    }

    public String getThumbnailFps() {
        return this.mThumbnailFps;
    }

    public String getFrontDuration() {
        return this.mFrontDuration;
    }

    public String getBackDuration() {
        return this.mBackDuration;
    }

    public String getAnimatorClassSimpleName() {
        if ( this.mAnimatorClass != null ) {
            // The longer marker must be checked first, because "JBLetterTextLetter" also contains
            // "JBLetterText"; e.g. "JBLetterTextLetterFade" becomes "GLRenderLetterItemFade"
            // rather than "GLRenderLetterLetterFade".
            if ( this.mAnimatorClass.contains("JBLetterTextLetter") ) {
                return this.mAnimatorClass.replace("JBLetterTextLetter", "GLRenderLetterItem");
            } else if ( this.mAnimatorClass.contains("JBLetterText") ) {
                return this.mAnimatorClass.replace("JBLetterText", "GLRenderLetter");
            }
        }
        // Returns null for a null class name or one with neither marker.
        return null;
    }

    public String getAnimatorClassName() {
        // Packages are tried in this order, and the first one that holds the class wins.
        List<String> prefixList = new ArrayList<>();
        prefixList.add("com.privodex.gl.render.letter.animator.basic.");
        prefixList.add("com.privodex.gl.render.letter.animator.pro.");
        prefixList.add("com.privodex.gl.render.letter.animator.special.");
        prefixList.add("com.privodex.gl.render.letter.animator.");

        String simpleClassName = getAnimatorClassSimpleName();
        if ( simpleClassName != null ) {
            for (String prefix : prefixList) {
                try {
                    String className = prefix + simpleClassName;
                    // Class.forName loads the class by name; a ClassNotFoundException is ignored
                    // and the next prefix is tried.
                    Class checkClass = Class.forName(prefix + simpleClassName);
                    if (checkClass != null) return className;
                }
                catch (ClassNotFoundException e) {
                }
            }
        }

        // Used when there is no simple name or when no package holds the class.
        return GLRenderLetterNoneAnimator.class.getName();
    }

    public GLRenderAnimatorDuration.Calculator<LetterText> getAnimatorCalculator() {
        String className = getAnimatorClassName();
        if ( className != null ) {
            return GLRenderAnimatorDuration.createCalculator(className);
        }
        return new GLRenderAnimatorDuration.Calculator<LetterText>();
    }

    //////////
    // Utils

    public String getParentFolderName() {
        String suffix = "%02d_t";
        // Cuts off the suffix plus one more character, the separator before it, e.g. "abc_%02d_t"
        // (10 chars) keeps substring(0, 3) = "abc"; names shorter than 7 characters throw.
        return mThumbnailGroupName.substring(0, (mThumbnailGroupName.length()-suffix.length()-1));
    }

    // 전체 프리뷰 Duration
    public float getTotalThumbnailDurationMilliSeconds() {
        // The float cast makes this a real division, e.g. 30 frames at 15 fps gives 2.0 before
        // conversion through Time.
        return Time.valueOf((float) Integer.parseInt(mThumbnailFrameCount) / Integer.parseInt(getThumbnailFps())).getMillis();
    }

    // 각 프레임당 Duration
    public int getOneFrameDurationMilliSeconds() {
        // One frame lasts 1/fps, e.g. 0.04 at 25 fps; the converted millisecond value is truncated
        // to an int.
        return (int) Time.valueOf((1f / Integer.parseInt(mThumbnailFps))).getMillis();
    }

    // PresetItem을 XML 형태의 문자열로 출력
    public String parsableDescription() {
        // Name, frame count and fps are always written, even as "null"; the other attributes
        // appear only when non-empty. Thumbnail-image and loop-start are never written.
        String parsedXml = "<preset-item ";
        parsedXml += "name='" + mName + "' ";
        if ( mAnimatorClass != null && !mAnimatorClass.isEmpty() ) {
            parsedXml += "animator-class='" + mAnimatorClass + "' ";
        }
        if ( mFrontDuration != null && !mFrontDuration.isEmpty() ) {
            parsedXml += "front-duration='" + mFrontDuration + "' ";
        }
        if ( mBackDuration != null && !mBackDuration.isEmpty() ) {
            parsedXml += "back-duration='" + mBackDuration + "' ";
        }
        if ( mThumbnailGroupName != null && !mThumbnailGroupName.isEmpty() ) {
            parsedXml += "thumbnail-group-name='" + mThumbnailGroupName + "' ";
        }
        parsedXml += "thumbnail-frame-count='" + mThumbnailFrameCount + "' ";
        parsedXml += "thumbnail-fps='" + mThumbnailFps + "' ";
        parsedXml += "/>";
        return parsedXml;
    }
}
