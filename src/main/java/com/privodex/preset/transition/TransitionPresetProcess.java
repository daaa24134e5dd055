package com.privodex.preset.transition;

import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.OptionMap;

/**
 * How a masking transition lays its mask over the clip, for one orientation ("landscape",
 * "portrait" or "default" for both). Read from a <process> element under a <transition>:
 * type, mask-position (Left|Right|Top|Bottom|Center|None), rotation (degrees) and flip,
 * fill-mode (AspectFit|AspectFill|None, else Fill) and blend-mode (GLBlendMode names).
 */
public class TransitionPresetProcess {

    protected String mType;
    protected GLMaskPosition mMaskPosition;
    protected GLTransformMode mTransformMode;
    protected GLFillMode mFillMode;
    protected GLBlendMode mBlendMode;

    public void initAttributes(OptionMap attributes) {
        mType = attributes.getString("type", "default");
        mMaskPosition = GLMaskPosition.fromString(attributes.getString("mask-position", "None"));
        mTransformMode = GLTransformMode.getTransformMode(attributes.getInt("rotation", 0), attributes.getBoolean("flip", false));
        mFillMode = GLFillMode.fromString(attributes.getString("fill-mode", "Fill"));
        mBlendMode = GLBlendMode.fromString(attributes.getString("blend-mode", "normal"));
    }

    @Override
    public String toString() {
        return "TransitionPresetProcess{" + mType + ", " + mMaskPosition + ", " + mTransformMode + ", " + mFillMode + ", " + mBlendMode + "}";
    }
}
