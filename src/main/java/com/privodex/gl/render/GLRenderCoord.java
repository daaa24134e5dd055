/*
 * Draws a texture through a quad whose position vertices and texture coordinates are kept in
 * working buffers, each wrapped in an AtomicReference so that the GLUtil helpers can rewrite it.
 * initValuesFront fills both working buffers from the rendering defaults, and setOptionMap can
 * load a separate target texture coordinate buffer. The changePositionVertices and
 * changeTextureCoordinates overloads compute a quad in one of three ways: from a frame, from a
 * relative sub-frame, or from fill and transform modes. They write the result into whichever
 * reference the caller passes. The fragment shader only samples inputTexture at the interpolated
 * coordinate.
 */
package com.privodex.gl.render;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.gl.util.GLUtilTransform;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderCoord extends GLRender {

    // [ Protected ]
    
    // Vertex Attribute Info
    protected FloatBuffer mPositionVertices;
    /**
     * The reference around mPositionVertices is what the frame and normalize helpers take, so the
     * vertex data can be changed through it.
     */
    protected AtomicReference<FloatBuffer> mRefPositionVertices;

    protected FloatBuffer mTextureCoordinates;
    protected AtomicReference<FloatBuffer> mRefTextureCoordinates;

    // Target Coords
    protected FloatBuffer mTargetTextureCoordinates;

    // [ Common ]

    // Constructor
    protected GLRenderCoord() { super(); }
    public GLRenderCoord(GLContext context, boolean referenceEnabled) {

        super();

        initContext(context, referenceEnabled);

    }
    
    
    // [ Target ]
    
    public boolean targetTextureCoordsEnabled() {
        // True only after setOptionMap has received "target-texture-coords" at least once, because
        // nothing else in this class assigns the field.
        return mTargetTextureCoordinates != null;
    }
    
    
    // [ Init / Option ]
    
    @Override
    public void initValuesFront() {
     
        // The base initialisation runs before the working copies below are taken from
        // mRenderingPositionVertices and mRenderingTextureCoordinates.
        super.initValuesFront();

        // positionVertices
        mPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        mTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);

        // The references are created after the buffers so that each one wraps the working buffer
        // that was just made.
        mRefPositionVertices = new AtomicReference<>(mPositionVertices);
        mRefTextureCoordinates = new AtomicReference<>(mTextureCoordinates);

    }
    
    @Override
    public void setOptionMap(OptionMap map) {
        
        // The buffer for this key must be FloatBuffer; any other type throws ClassCastException at
        // the cast below.
        if (map.containsKey("target-texture-coords")) {
            
            if (mTargetTextureCoordinates == null) {
                // The target buffer is allocated only on first use, sized from the rendering
                // texture coordinates, and later calls write into the same buffer.
                mTargetTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);
            }
            
            FloatBuffer buffer = (FloatBuffer) map.get("target-texture-coords");
            // asReadOnlyBuffer shares the caller's position, so put copies its remaining floats
            // without advancing the caller's own buffer. More floats than the target has room for
            // throws BufferOverflowException.
            mTargetTextureCoordinates.put(buffer.asReadOnlyBuffer());
            // Rewinds to index 0 so the next reader sees the values just written rather than an
            // exhausted buffer.
            mTargetTextureCoordinates.position(0);
            
        }
        
    }
    
    
    // [ Coord ]

    // Default

    public void changePositionVertices(AtomicReference<FloatBuffer> refPositionVertices, AGRectF frame) {
        GLUtilFrame.renderVertices(refPositionVertices, frame);
    }

    /**
     * relativeFrame is given in fractions of frame. For example, frame origin (0,0) size (100,200)
     * with relative origin (0.5,0.25) size (0.5,0.5) gives an origin of (50,50).
     */
    public void changePositionVertices(AtomicReference<FloatBuffer> refPositionVertices, AGRectF frame, AGRectF relativeFrame) {

        // Relative frame
        AGPointF originPosition = new AGPointF(
                frame.origin.x + frame.size.width * relativeFrame.origin.x,
                frame.origin.y + frame.size.height * relativeFrame.origin.y);
        
        // Continuing the example, the end point is (50+100*0.5, 50+200*0.5) = (100,150).
        AGPointF endPoint = new AGPointF(
                originPosition.x + frame.size.width * relativeFrame.size.width,
                originPosition.y + frame.size.height * relativeFrame.size.height);
            
        GLUtilFrame.renderVertices(refPositionVertices, originPosition, endPoint);
        
    }
    
    /**
     * Uses the same relative mapping as the position overload, but writes the four texture corners
     * directly instead of going through GLUtilFrame.
     */
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refTextureCoordinates, AGRectF frame, AGRectF relativeFrame) {
        
        // Relative frame
        AGPointF originPosition = new AGPointF(
                frame.origin.x + frame.size.width * relativeFrame.origin.x,
                frame.origin.y + frame.size.height * relativeFrame.origin.y);
        
        AGSizeF size = new AGSizeF(
                frame.size.width * relativeFrame.size.width,
                frame.size.height * relativeFrame.size.height);
        
        // Absolute puts fill indices 0 to 7 in the corner order (x0,y0), (x1,y0), (x0,y1), (x1,y1)
        // and leave the buffer position unchanged. A buffer holding fewer than 8 floats throws
        // IndexOutOfBoundsException.
        refTextureCoordinates.get().put(0, originPosition.x);
        refTextureCoordinates.get().put(1, originPosition.y);

        refTextureCoordinates.get().put(2, originPosition.x + size.width);
        refTextureCoordinates.get().put(3, originPosition.y);

        refTextureCoordinates.get().put(4, originPosition.x);
        refTextureCoordinates.get().put(5, originPosition.y + size.height);

        refTextureCoordinates.get().put(6, originPosition.x + size.width);
        refTextureCoordinates.get().put(7, originPosition.y + size.height);

    }

    // Default
    
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refTextureCoordinates, AGRectF frame) {
        GLUtilFrame.renderCoordinates(refTextureCoordinates, frame);
    }
    
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refTextureCoordinates,
                                         AGRectF frame, GLTransformMode transformMode) {
     
        // The frame coordinates must be written first, because normalization then works on what
        // the reference holds.
        changeTextureCoordinates(refTextureCoordinates, frame);
        
        // Normalize texture coordinates
        GLUtilNormalize.normalizeVertices(transformMode, refTextureCoordinates);
        
    }
    
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refTextureCoordinates, AGSizeF frameSize, AGSizeF textureSize,
                                         AGSizeF scale, AGSizeF targetSize,
                                         GLFillMode fillMode, GLTransformMode transformMode) {
        
        // One identity matrix array is passed as both matrix and textureMatrix, so the two
        // arguments are the same instance.
        float[] matrix = new float[16];
        
        Matrix.setIdentityM(matrix, 0);
        changeTextureCoordinates(refTextureCoordinates, frameSize, textureSize, scale, targetSize, fillMode, transformMode, matrix, matrix);
        
    }
    
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refTextureCoordinates, AGSizeF frameSize, AGSizeF textureSize,
                                         AGSizeF scale, AGSizeF targetSize,
                                         GLFillMode fillMode, GLTransformMode transformMode, float[] matrix, float[] textureMatrix) {
     
        // Default texture size
        AGSizeF sizeRatio = new AGSizeF(1.0f, 1.0f);
        // sizeRatio starts as the texture size, and FILL, NONE and any other mode not handled
        // below keep that value.
        sizeRatio.width = textureSize.width;
        sizeRatio.height = textureSize.height;
        
        if (fillMode == GLFillMode.FILL || fillMode == GLFillMode.NONE) {
                
            sizeRatio.width = textureSize.width;
            sizeRatio.height = textureSize.height;

        } else if (fillMode == GLFillMode.ASPECT_FILL || fillMode == GLFillMode.ASPECT_FIT) {
            
            // Size
            AGSizeF containerSize = new AGSizeF(frameSize.width * scale.width, frameSize.height * scale.height);
            
            // inSize comes from targetSize through GLUtilTransform for the transform mode, and
            // outSize is the frame scaled by scale.
            AGSizeF inSize = GLUtilTransform.swappedSizeWidthHeight(transformMode, targetSize);
            AGSizeF outSize = containerSize;
            
            // Swapping
            float ratio = 0;
            
            if (!GLUtilTransform.swappingWidthHeight(transformMode)) {
                // Compares the output aspect ratio with the input one. For example, a 200x100
                // container with a 100x100 input gives ratio 2 / 1 = 2. A zero height makes the
                // ratio infinite or NaN.
                ratio = (outSize.width / outSize.height) / (inSize.width / inSize.height);
            } else {
                // When the transform mode swaps width and height, the quotient is inverted, so the
                // same example gives 0.5.
                ratio = (inSize.width / inSize.height) / (outSize.width / outSize.height);
            }
            
            // With ratio 2, ASPECT_FILL sets height to 0.5 and ASPECT_FIT sets width to 2. A ratio
            // of exactly 1 takes the else branch for both modes. The chosen side is replaced by
            // the value, not multiplied into the texture size.
            if ((fillMode == GLFillMode.ASPECT_FIT && ratio < 1.0) ||
                    (fillMode == GLFillMode.ASPECT_FILL && ratio > 1.0)) {
                sizeRatio.height = 1 / ratio;
            } else {
                sizeRatio.width = ratio;
            }
        
        }

        // Normalize texture coordinates
        GLUtilNormalize.normalizeCoordinates(transformMode, refTextureCoordinates, sizeRatio);

    }
    
    
    // [ Clean ]
    
    @Override
    public boolean defaultClearOptionEnabled() { return true; }

    
    // [ Loader ]
    
    @Override
    protected String fragmentText() {
        // Plain pass-through: there is no opacity or alpha handling, unlike renderers that declare
        // those uniforms.
        return "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "}\n";
    }

}
