/*
 * Drives a LetterText through front and back letter animations, keeping typed references to them
 * so 3D transforms can be forwarded. Each processInputOptionMap call uploads the object's bitmap
 * into a pooled GLBuffer when needed and passes that buffer on under the "buffer" key. destroy
 * returns the buffer to the pool and destroys both letter animations. A static counter tracks live
 * animators.
 */
package com.privodex.gl.render.letter;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderColor;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;

public class GLRenderLetterAnimator extends GLRenderAnimator<LetterText> {

    protected GLRenderLetterAnimation mBackLetterAnimation;
    protected GLRenderLetterAnimation mFrontLetterAnimation;

    /**
     * Shared across all instances; both constructors increment it and destroy decrements it.
     */
    protected static int staticLetterAnimatorCount;

    protected String mTag;

    protected GLBuffer mBitmapBuffer;
    protected int mBitmapIndex;

    protected GLRenderColor mColor;

    public GLRenderLetterAnimator(GLContext context) {
        super(context);

        staticLetterAnimatorCount++;
    }

    public GLRenderLetterAnimator(GLRenderLetterAnimator animator) {
        super(animator);

        staticLetterAnimatorCount++;
    }

    @Override
    protected void initAnimatorBack() {
        // instanceof is false for null or for other types, which leaves the typed field unchanged.
        if (mFrontAnimation instanceof GLRenderLetterAnimation) {
            mFrontLetterAnimation = (GLRenderLetterAnimation) mFrontAnimation;
        }

        if (mBackAnimation instanceof GLRenderLetterAnimation) {
            mBackLetterAnimation = (GLRenderLetterAnimation) mBackAnimation;
        }
    }

    public void setTransform3D(Transform3D transform3D) {
        if (mBackLetterAnimation != null) {
            mBackLetterAnimation.setTransform3D(transform3D);
        }

        if (mFrontLetterAnimation != null) {
            mFrontLetterAnimation.setTransform3D(transform3D);
        }
    }

    /**
     * The front animation wins when both exist.
     */
    public Transform3D getTransform3D() {
        if (mFrontLetterAnimation != null) {
            return mFrontLetterAnimation.getTransform3D();
        } else if (mBackLetterAnimation != null) {
            return mBackLetterAnimation.getTransform3D();
        }

        return null;
    }

    @Override
    public void destroy() {
        // Checked before super.destroy() runs, so it reflects the state from before this call.
        if (mDestroyed == false) {
            staticLetterAnimatorCount--;
        }

        super.destroy();

        if (mBitmapBuffer != null) {
            // Handed back to the shared pool instead of being freed here; nulling the field stops
            // a repeated destroy from pushing it twice.
            GLBufferPool.defaultPool().pushObjectDelayDefault(mBitmapBuffer);
            mBitmapBuffer = null;
        }

        if (mFrontLetterAnimation != null) {
            mFrontLetterAnimation.destroy();
            mFrontLetterAnimation = null;
        }

        if (mBackLetterAnimation != null) {
            mBackLetterAnimation.destroy();
            mBackLetterAnimation = null;
        }
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public void processInputOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {
        if (mAnimateObject != null) {

            // With no buffer yet it always tries an upload; once a buffer exists, only a new
            // update index triggers a reupload.
            if (mBitmapBuffer == null || (mBitmapIndex != mAnimateObject.getBitmapUpdateIndex())) {

                // 비트맵을 변경해야 하는 경우
                mBitmapIndex = mAnimateObject.getBitmapUpdateIndex();

                Bitmap bitmap = mAnimateObject.getBitmap();

                if (bitmap != null && bitmap.isRecycled() == false) {

                    AGSize bitmapSize = new AGSize(bitmap);

                    // The old buffer goes back to the pool before a new one sized to the bitmap is
                    // taken.
                    if (mBitmapBuffer != null) {
                        GLBufferPool.defaultPool().pushObjectDelayDefault(mBitmapBuffer);
                        mBitmapBuffer = null;
                    }

                    mBitmapBuffer = GLBufferPool.defaultPool().poolBuffer(bitmapSize);
                    mBitmapBuffer.getTexture().changeBitmap(bitmap);

                }

            }

        }

        if (mBitmapBuffer != null) {
            // Put in before super runs so the superclass sees it; a buffer from an earlier call is
            // still published even when mAnimateObject is null.
            optionMap.put("buffer", mBitmapBuffer);
        }

        super.processInputOptionMap(optionMap, targetBuffer);
    }

}
