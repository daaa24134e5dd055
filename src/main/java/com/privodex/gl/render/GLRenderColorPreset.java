/*
 * Fills the target with a fill chosen by a color preset: a flat color, a tiled pattern, an angled
 * gradient texture, a still texture or a video frame, which the fragment shader can then hue-shift
 * or tint. setColorPreset loads the source for the preset's type: a bitmap texture, cloned color
 * components, or a TrackBackgroundSource for video. setRenderTime then pulls the video frame
 * texture for a given time. renderInputOptionMap uploads uniforms, sizes a quad to the target's
 * aspect ratio and draws it as a four-vertex triangle strip. mColorBuffer is shared by all three
 * steps and is pooled or destroyed when it is replaced.
 */
package com.privodex.gl.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.av.multitrack.source.TrackBackgroundSource;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableToString;
import com.privodex.lang.time.Time;
import com.privodex.preset.color.ColorPresetItem;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Adds preset-driven fill uniforms to GLRenderCoord. The hue offset sent to the shader is read
 * from mHueValue at each render, so a hue change takes effect on the next draw.
 */
public class GLRenderColorPreset extends GLRenderCoord implements GLInterface.Hue {

    /**
     * The integer type uniform picks the source: 6 or 7 sample colorTexture zoomed about the
     * centre, 4 tiles it, 5 reads a gradient column along an angle, and any other value outputs
     * the color uniform. changeType 1 then rotates the hue in HCY space, and changeType 2
     * multiplies by color and forces alpha to 1. The 1e-10 constants keep divisions by zero chroma
     * or luma finite. For example, zoomScale 0.5 maps coordinates 0..1 to 0.25..0.75, and a hue of
     * 0.8 plus 0.4 wraps once to 0.2. The luma weights are the Rec. 601 ones.
     */
    private static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform lowp int type;\n" +
            "uniform lowp int changeType;\n" +
            "\n" +
            "uniform lowp vec4 color;\n" +
            "uniform sampler2D colorTexture;\n" +
            "\n" +
            "uniform lowp float hue;\n" +
            "\n" +
            "uniform highp float zoomScale;\n" +
            "\n" +
            "uniform highp float angle;\n" +
            "uniform lowp int angleDegree;\n" +
            "uniform lowp int angleFixed;\n" +
            "\n" +
            "uniform highp float normalizationRatio;\n" +
            "uniform highp float normalizationOffsetHeight;\n" +
            "\n" +
            "uniform lowp vec2 patternMultiplier;\n" +
            "\n" +
            "highp vec3 convertRGBToHSV(highp vec3 color)\n" +
            "{\n" +
            "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
            "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n" +
            "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n" +
            "    \n" +
            "    highp float d = q.x - min(q.w, q.y);\n" +
            "    highp float e = 1.0e-10;\n" +
            "    \n" +
            "    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n" +
            "}\n" +
            "\n" +
            "highp vec2 convertRGBToHV(highp vec3 color)\n" +
            "{\n" +
            "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
            "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n" +
            "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n" +
            "    \n" +
            "    highp float d = q.x - min(q.w, q.y);\n" +
            "    highp float e = 1.0e-10;\n" +
            "    \n" +
            "    return vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);\n" +
            "}\n" +
            "\n" +
            "highp vec3 convertHSVToRGB(highp vec3 color)\n" +
            "{\n" +
            "    highp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
            "    highp vec3 p = abs(fract(color.xxx + K.xyz) * 6.0 - K.www);\n" +
            "    \n" +
            "    return vec3(color.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), color.y));\n" +
            "}\n" +
            "\n" +
            "highp vec3 convertHueToRGB(highp float hue)\n" +
            "{\n" +
            "    highp float r = abs(hue * 6.0 - 3.0) - 1.0;\n" +
            "    highp float g = 2.0 - abs(hue * 6.0 - 2.0);\n" +
            "    highp float b = 2.0 - abs(hue * 6.0 - 4.0);\n" +
            "    return clamp(vec3(r, g, b), 0.0, 1.0);\n" +
            "}\n" +
            "\n" +
            "highp vec3 convertRGBToHCV(highp vec3 color)\n" +
            "{\n" +
            "    // Based on work by Sam Hocevar and Emil Persson\n" +
            "    highp float e = 1.0e-10;\n" +
            "    highp vec4 p = (color.g < color.b) ? vec4(color.bg, -1.0, 2.0/3.0) : vec4(color.gb, 0.0, -1.0/3.0);\n" +
            "    highp vec4 q = (color.r < p.x) ? vec4(p.xyw, color.r) : vec4(color.r, p.yzx);\n" +
            "    highp float c = q.x - min(q.w, q.y);\n" +
            "    highp float h = abs((q.w - q.y) / (6.0 * c + e) + q.z);\n" +
            "    return clamp(vec3(h, c, q.x), 0.0, 1.0);\n" +
            "}\n" +
            "\n" +
            "highp vec3 convertRGBToHCY(highp vec3 color)\n" +
            "{\n" +
            "    // Corrected by David Schaeffer\n" +
            "    highp vec3 hcv = convertRGBToHCV(color);\n" +
            "    highp vec3 k = vec3(0.299, 0.587, 0.114);\n" +
            "    \n" +
            "    highp float y = dot(color, k);\n" +
            "    highp float z = dot(convertHueToRGB(hcv.x), k);\n" +
            "    highp float e = 1.0e-10;\n" +
            "    \n" +
            "    if(y < z) {\n" +
            "        hcv.y *= z / (e + y);\n" +
            "    }\n" +
            "    else {\n" +
            "        hcv.y *= (1.0 - z) / (e + 1.0 - y);\n" +
            "    }\n" +
            "    \n" +
            "    return clamp(vec3(hcv.x, hcv.y, y), 0.0, 1.0);\n" +
            "}\n" +
            "\n" +
            "highp vec3 convertHCYToRGB(highp vec3 color)\n" +
            "{\n" +
            "    highp vec3 k = vec3(0.299, 0.587, 0.114);\n" +
            "\n" +
            "    if(color.z < 1.0){\n" +
            "        highp vec3 rgb = convertHueToRGB(color.x);\n" +
            "        highp float z = dot(rgb, k);\n" +
            "        if(color.z < z) {\n" +
            "            color.y *= color.z / z;\n" +
            "        }\n" +
            "        else if(z < 1.0) {\n" +
            "            color.y *= (1.0 - color.z) / (1.0 - z);\n" +
            "        }\n" +
            "        return clamp(vec3((rgb - z) * color.y + color.z), 0.0, 1.0);\n" +
            "    }\n" +
            "    else {\n" +
            "        return vec3(1.0, 1.0, 1.0);\n" +
            "    }\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 outputColor;\n" +
            "    highp vec4 textureColor;\n" +
            "    highp vec3 componentColor;\n" +
            "\n" +
            "    highp vec2 textureValue;\n" +
            "    lowp vec2 textureCoordinate;\n" +
            "\n" +
            "    highp float hueValue;\n" +
            "    \n" +
            "    highp float angleDist;\n" +
            "    lowp float angleX;\n" +
            "    lowp float angleY;\n" +
            "    \n" +
            "    if(type == 6 || type == 7) {\n" +
            "        textureCoordinate = ((varTextureCoordinate - 0.5) * zoomScale) + 0.5;\n" +
            "        textureColor = texture2D(colorTexture, textureCoordinate);\n" +
            "        outputColor = textureColor;\n" +
            "    }\n" +
            "    else if(type == 4){\n" +
            "        textureValue = varTextureCoordinate * patternMultiplier;\n" +
            "        textureCoordinate = textureValue - floor(textureValue);\n" +
            "        textureColor = texture2D(colorTexture, textureCoordinate);\n" +
            "        outputColor = textureColor;\n" +
            "    }\n" +
            "    else if(type == 5){\n" +
            "        if(angleFixed == 1) {\n" +
            "            if(angleDegree == 90)\n" +
            "                angleDist = varTextureCoordinate.x;\n" +
            "            else if(angleDegree == 180)\n" +
            "                angleDist = 1.0 - varTextureCoordinate.y;\n" +
            "            else if(angleDegree == 270)\n" +
            "                angleDist = 1.0 - varTextureCoordinate.x;\n" +
            "            else \n" +
            "                angleDist = varTextureCoordinate.y;\n" +
            "\n" +
            "            textureCoordinate = vec2(0.5, angleDist);\n" +
            "            textureColor = texture2D(colorTexture, textureCoordinate);\n" +
            "        }\n" +
            "        else {\n" +
            "            if(angleDegree > 0 && angleDegree < 90) {\n" +
            "                angleX = varTextureCoordinate.x;\n" +
            "                angleY = varTextureCoordinate.y;\n" +
            "            }\n" +
            "            else if(angleDegree > 90 && angleDegree < 180) {\n" +
            "                angleX = varTextureCoordinate.x;\n" +
            "                angleY = 1.0 - varTextureCoordinate.y;\n" +
            "            }\n" +
            "            else if(angleDegree > 180 && angleDegree < 270) {\n" +
            "                angleX = 1.0 - varTextureCoordinate.x;\n" +
            "                angleY = 1.0 - varTextureCoordinate.y;\n" +
            "            }\n" +
            "            else if(angleDegree > 270 && angleDegree < 360) {\n" +
            "                angleX = 1.0 - varTextureCoordinate.x;\n" +
            "                angleY = varTextureCoordinate.y;\n" +
            "            }\n" +
            "\n" +
            "            angleDist = ((angleX * sin(angle)) + (angleY * cos(angle)));\n" +
            "            angleDist = (angleDist / normalizationRatio);\n" +
            "\n" +
            "            textureCoordinate = vec2(0.5, angleDist);\n" +
            "            textureColor = texture2D(colorTexture, textureCoordinate);\n" +
            "        }\n" +
            "\n" +
            "        outputColor = textureColor;\n" +
            "    }\n" +
            "    else {\n" +
            "        outputColor = color;\n" +
            "    }\n" +
            "\n" +
            "    if(changeType == 1){\n" +
            "        componentColor = convertRGBToHCY(outputColor.rgb);\n" +
            "        hueValue = componentColor.x + hue;\n" +
            "\n" +
            "        if(hueValue > 1.0) \n" +
            "            hueValue = hueValue - 1.0;\n" +
            "        else if(hueValue < 0.0)\n" +
            "            hueValue = hueValue + 1.0;\n" +
            "\n" +
            "        componentColor.x = hueValue;\n" +
            "        componentColor = convertHCYToRGB(componentColor);\n" +
            "\n" +
            "        outputColor.rgb = componentColor;\n" +
            "    }\n" +
            "    else if(changeType == 2){\n" +
            "        outputColor = vec4((outputColor * color).rgb, 1.0);\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = outputColor;\n" +
            "}\n";

    /**
     * Eight gradient directions in 45-degree steps, where mValue is a 0 to 7 index and mDegree is
     * the angle. Every lookup that finds no match falls back to DEG_0 rather than failing.
     */
    public enum AngleType implements ParsableToString {

        DEG_0(0, 0),
        DEG_45(1, 45),
        DEG_90(2, 90),
        DEG_135(3, 135),
        DEG_180(4, 180),
        DEG_225(5, 225),
        DEG_270(6, 270),
        DEG_315(7, 315);

        private int mValue;
        private int mDegree;

        AngleType(int value, int degree) {
            mValue = value;
            mDegree = degree;
        }

        /**
         * Writes the degree, not the index, so the string parses back only through
         * fromDegree(String). DEG_135 gives "135": fromDegree("135") returns DEG_135, while
         * fromValue("135") finds no index and returns DEG_0.
         */
        @Override
        public String toParsableString() {
            return String.format("%d", mDegree);
        }

        public int asValue() {
            return mValue;
        }

        public int asDegree() {
            return mDegree;
        }

        /**
         * Converts degrees to radians, so 135 gives about 2.356.
         */
        public double asRadian() {
            return (mDegree * Math.PI / 180);
        }

        /**
         * True for the multiples of 90, which the shader handles by reading one texture coordinate
         * directly. The four diagonals return false and take the shader's sin/cos path. render
         * sends this as the angleFixed uniform, 1 or 0.
         */
        public boolean isFixed() {
            switch (this) {

                case DEG_45:
                case DEG_135:
                case DEG_225:
                case DEG_315:
                    return false;
                default:
                    return true;
            }
        }

        /**
         * Steps 45 degrees backwards around the circle: 0 to 315, 315 to 270, and on down to 90 to
         * 45. DEG_45 hits the default and wraps to DEG_0, so eight calls return to the start.
         */
        public AngleType next() {
            switch (this) {

                case DEG_0:
                    return DEG_315;
                case DEG_90:
                    return DEG_45;
                case DEG_180:
                    return DEG_135;
                case DEG_270:
                    return DEG_225;
                case DEG_135:
                    return DEG_90;
                case DEG_225:
                    return DEG_180;
                case DEG_315:
                    return DEG_270;
                default:
                    return DEG_0;
            }
        }

        /**
         * Linear search by index, so any value outside 0 to 7 yields DEG_0.
         */
        public static AngleType fromValue(int value) {
            for (AngleType angleType : AngleType.values()) {
                if (angleType.asValue() == value) {
                    return angleType;
                }
            }
            return DEG_0;
        }

        /**
         * Parses the string inside the loop, so a non-numeric string throws NumberFormatException
         * on the first iteration instead of falling back. "7" gives DEG_315.
         */
        public static AngleType fromValue(String value) {
            for (AngleType angleType : AngleType.values()) {
                if (angleType.asValue() == Integer.parseInt(value)) {
                    return angleType;
                }
            }
            return DEG_0;
        }

        /**
         * Matches exact degrees only, so 90 gives DEG_90 but 100 falls back to DEG_0.
         */
        public static AngleType fromDegree(int degree) {
            for (AngleType angleType : AngleType.values()) {
                if (angleType.asDegree() == degree) {
                    return angleType;
                }
            }
            return DEG_0;
        }

        /**
         * The partner of toParsableString; it behaves like fromDegree(int) after parsing, and a
         * non-numeric string throws NumberFormatException.
         */
        public static AngleType fromDegree(String degree) {
            for (AngleType angleType : AngleType.values()) {
                if (angleType.asDegree() == Integer.parseInt(degree)) {
                    return angleType;
                }
            }
            return DEG_0;
        }
    }

    /**
     * Current preset. When it is null, render draws nothing and only sets the hue uniform and
     * blend state.
     */
    protected ColorPresetItem mColorPreset;

    /**
     * Read only when drawing a VERTICAL preset.
     */
    protected AngleType mAngleType;
    /**
     * Sent to the shader only for types whose hasScaleControl is true. A value of 1.0 leaves
     * texture coordinates unchanged, and values below 1 enlarge the centre.
     */
    protected float mZoomScale;

    /**
     * Uniform locations, filled in by initValuesBack. In OpenGL ES a location of -1 makes the
     * matching glUniform call a no-op.
     */
    protected int mTypeUniform;
    protected int mChangeTypeUniform;
    protected int mColorUniform;
    protected int mColorTextureUniform;
    protected int mHueUniform;
    protected int mZoomScaleUniform;
    protected int mAngleUniform;
    protected int mAngleDegreeUniform;
    protected int mAngleFixedUniform;
    protected int mNormalizationRatioUniform;
    protected int mNormalizationOffsetHeightUniform;
    protected int mPatternMultiplierUniform;

    /**
     * Frame source, created only for VIDEO presets and queried in setRenderTime.
     */
    protected TrackBackgroundSource mBackgroundSource;

    protected Time mRenderTime;

    /**
     * Position buffer handed to glVertexAttribPointer at draw time; it is also the buffer
     * mRefPositionVertices is set to hold.
     */
    protected FloatBuffer mBufferPositionVertices;

    /**
     * Texture for PATTERN, VERTICAL, TEXTURE and VIDEO presets, bound to texture unit 2 when
     * drawn. It is null for the flat-color types.
     */
    protected GLBuffer mColorBuffer;
    /**
     * Pool that video frame buffers are taken from and that destroy returns the current buffer to.
     * Only the two-argument constructor assigns it.
     */
    protected GLBufferPool mBufferPool;

    public GLRenderColorPreset() { }

    /**
     * Sets up the GL context, then takes the default pool; the no-argument constructor leaves
     * mBufferPool null.
     */
    public GLRenderColorPreset(GLContext context, boolean aFullsize) {
        this();
        initContext(context, aFullsize);
        mBufferPool = GLBufferPool.defaultPool();
    }

    /**
     * Calls super first, then reads every uniform location from mProgramId. It also seeds the
     * defaults: an opaque color, angle DEG_0 and zoom 1.0.
     */
    @Override
    protected void initValuesBack() {
        super.initValuesBack();

        mTypeUniform = GLES20.glGetUniformLocation(mProgramId, "type");
        mChangeTypeUniform = GLES20.glGetUniformLocation(mProgramId, "changeType");
        mColorUniform = GLES20.glGetUniformLocation(mProgramId, "color");
        mColorTextureUniform = GLES20.glGetUniformLocation(mProgramId, "colorTexture");
        mHueUniform = GLES20.glGetUniformLocation(mProgramId, "hue");
        mZoomScaleUniform = GLES20.glGetUniformLocation(mProgramId, "zoomScale");
        mAngleUniform = GLES20.glGetUniformLocation(mProgramId, "angle");
        mAngleDegreeUniform = GLES20.glGetUniformLocation(mProgramId, "angleDegree");
        mAngleFixedUniform = GLES20.glGetUniformLocation(mProgramId, "angleFixed");
        mNormalizationRatioUniform = GLES20.glGetUniformLocation(mProgramId, "normalizationRatio");
        mNormalizationOffsetHeightUniform = GLES20.glGetUniformLocation(mProgramId, "normalizationOffsetHeight");
        mPatternMultiplierUniform = GLES20.glGetUniformLocation(mProgramId, "patternMultiplier");

        // Default tint, used until a flat-color preset replaces it. Alpha 1.0 makes it opaque.
        mColorComponents = GLColorComponents.color(1.0f, 141.0f / 255.0f, 184.0f / 255.0f, 1.0f);

        mAngleType = AngleType.DEG_0;
        mZoomScale = 1.0f;

        // Gives this renderer its own position buffer reference and wraps it in the
        // AtomicReference that render passes to changePositionVertices.
        mBufferPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        mRefPositionVertices = new AtomicReference<FloatBuffer>(mBufferPositionVertices);
    }

    /**
     * After the parent's teardown, hands the current color buffer to the pool at once. Clearing
     * the field keeps a repeated call from pushing it twice.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (mColorBuffer != null) {
            mBufferPool.pushObjectImmediately(mColorBuffer);
            mColorBuffer = null;
        }
    }

    public ColorPresetItem getColorPreset() {
        return mColorPreset;
    }

    /**
     * Does nothing when an equal preset is set again, so the loaded texture or video source
     * survives repeated calls. On a change it drops the old buffer and loads by type: VIDEO builds
     * a TrackBackgroundSource whose frames arrive later through setRenderTime. PATTERN, VERTICAL
     * and TEXTURE decode a drawable into a GLBuffer now. SOLID, PALETTE and DROPPER clone the
     * color components. Passing null clears the preset and the buffer.
     */
    public void setColorPreset(ColorPresetItem aColorPreset, boolean aFullsize) {

        if (mColorPreset == null || !mColorPreset.equals(aColorPreset)) {
            mColorPreset = aColorPreset;

            // This buffer is destroyed directly rather than pooled. For VIDEO, the per-frame
            // buffer is replaced later in setRenderTime.
            if (mColorBuffer != null) {
                mColorBuffer.destroy();
                mColorBuffer = null;
            }

            if (mColorPreset != null) {
                if (mColorPreset.getType() == ColorPresetItem.Type.VIDEO) {
                    OptionMap optHolder = null;
                    // Non-fullsize rendering passes sample_size 4 and the RGB_565 bitmap config, a
                    // 16-bit format with no alpha channel. Fullsize gets an empty option map.
                    if (aFullsize == false)
                        optHolder = OptionMap.getMap("sample_size", 4, "bitmap_config", Bitmap.Config.RGB_565);
                    else
                        optHolder = OptionMap.getMap();

                    // The renderer's time range is read once here and passed to the source.
                    mBackgroundSource = new TrackBackgroundSource(mColorPreset.getSourceNameFormat(),
                                                                  mColorPreset.getSourceDirPath(),
                                                                  getTimeRange(),
                                                                  mColorPreset.getSourceDuration(),
                                                                  optHolder);
                }
                else if (mColorPreset.getType() == ColorPresetItem.Type.PATTERN || mColorPreset.getType() == ColorPresetItem.Type.VERTICAL || mColorPreset.getType() == ColorPresetItem.Type.TEXTURE) {
                    // The preset's source file name is resolved as a drawable and uploaded as a
                    // texture right away.
                    Bitmap bitmap = GlobalResource.getBitmapFromDrawable(mColorPreset.getSourceFileName());
                    mColorBuffer = new GLBuffer(bitmap, true);
                }
                else if (mColorPreset.getType() == ColorPresetItem.Type.SOLID || mColorPreset.getType() == ColorPresetItem.Type.PALETTE || mColorPreset.getType() == ColorPresetItem.Type.DROPPER) {
                    // render uploads these components as the color uniform for these three types,
                    // so they replace the default tint.
                    mColorComponents = mColorPreset.getColorComponents().clone();
                }
            }
        }
    }

    public Time getRenderTime() {
        return mRenderTime;
    }

    /**
     * A preset must already be set, since getType is called on it without a null check. For VIDEO
     * it also needs the source built by setColorPreset and a non-null mBufferPool. Each call
     * returns the previous frame buffer to the default pool and fetches the frame for aTime, so
     * render binds the frame for the last time set.
     */
    public void setRenderTime(Time aTime) {
        mRenderTime = aTime;

        if (mColorPreset.getType() == ColorPresetItem.Type.VIDEO) {
            if (mColorBuffer != null) {
                GLBufferPool.defaultPool().pushObjectImmediately(mColorBuffer);
                mColorBuffer = null;
            }

            mColorBuffer = mBackgroundSource.poolTextureBuffer(mRenderTime, mBufferPool);
        }
    }

    public AngleType getAngleType() {
        return mAngleType;
    }

    /**
     * Takes effect on the next render of a VERTICAL preset; no uniform is sent here.
     */
    public void setAngleType(AngleType aAngleType) {
        mAngleType = aAngleType;
    }

    public float getZoomScale() {
        return mZoomScale;
    }

    /**
     * Only stored here; render uploads it.
     */
    public void setZoomScale(float aZoomScale) {
        mZoomScale = aZoomScale;
    }

    /**
     * Sets blending from the options and uploads the hue. It then sizes the quad: for most types
     * so it covers a square region of the target, and for VERTICAL from the gradient angle.
     * Finally it draws one four-vertex triangle strip. With no preset nothing is drawn.
     */
    @Override
    public void renderInputOptionMap(OptionMap aOptHolder, GLBuffer targetBuffer) {

        // Blending turns on when the options contain any "alpha" entry, whatever its value, or a
        // true "blend" flag.
        boolean isBlend = (aOptHolder.get("alpha") != null || aOptHolder.getBoolean("blend"));
        // The float cast avoids integer division. A 1920x1080 target gives a ratio of about 1.778.
        double ratio = (float)targetBuffer.getWidth() / targetBuffer.getHeight();

        // Uses separate factors. Color is alpha-blended over the target, while the alpha channel
        // becomes source alpha times itself plus the target alpha.
        if (isBlend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        }

        // Scales into the shader's 0 to 1 hue range, so 90 gives 0.25. The shader adds this to the
        // pixel's hue and wraps the result.
        GLES20.glUniform1f(mHueUniform, mHueValue / 360.0f);

        if (mColorPreset != null) {

            GLES20.glUniform1i(mTypeUniform, mColorPreset.getType().asValue());
            GLES20.glUniform1i(mChangeTypeUniform, mColorPreset.getChangeType().asValue());

            // Every type except VERTICAL takes this path; VERTICAL needs the angle-dependent quad
            // below.
            if (mColorPreset.getType() != ColorPresetItem.Type.VERTICAL) {

                // Flat-color types need no texture, only the color uniform.
                if (mColorPreset.getType() == ColorPresetItem.Type.SOLID || mColorPreset.getType() == ColorPresetItem.Type.PALETTE || mColorPreset.getType() == ColorPresetItem.Type.DROPPER) {
                    GLES20.glUniform4f(mColorUniform, mColorComponents.getRed(), mColorComponents.getGreen(), mColorComponents.getBlue(), mColorComponents.getAlpha());
                }
                else if (mColorBuffer != null) {
                    if (mColorPreset.getType() == ColorPresetItem.Type.VIDEO) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mColorBuffer.getTextureId());
                        GLES20.glUniform1i(mColorTextureUniform, 2);

                        // For VIDEO, the color uniform is sent only when the change type is COLOR;
                        // other change types leave it at its last value.
                        if (mColorPreset.getChangeType() == ColorPresetItem.ChangeType.COLOR) {
                            GLES20.glUniform4f(mColorUniform, mColorComponents.getRed(), mColorComponents.getGreen(), mColorComponents.getBlue(), mColorComponents.getAlpha());
                        }

                        if (mColorPreset.getType().hasScaleControl()) {
                            GLES20.glUniform1f(mZoomScaleUniform, mZoomScale);
                        }
                    }
                    else if (mColorPreset.getType() == ColorPresetItem.Type.TEXTURE) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mColorBuffer.getTextureId());
                        GLES20.glUniform1i(mColorTextureUniform, 2);

                        if (mColorPreset.getType().hasScaleControl()) {
                            GLES20.glUniform1f(mZoomScaleUniform, mZoomScale);
                        }
                    }
                    else if (mColorPreset.getType() == ColorPresetItem.Type.PATTERN) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mColorBuffer.getTextureId());
                        GLES20.glUniform1i(mColorTextureUniform, 2);
                        // Repeat count per axis is 1080 divided by the texture size, so a 270 by
                        // 540 texture gives 4 by 2. The shader wraps coordinates with floor to
                        // tile it.
                        GLES20.glUniform2f(mPatternMultiplierUniform, 1080.0f / (float)mColorBuffer.getWidth(), 1080.0f / (float)mColorBuffer.getHeight());
                    }
                }

                AGRectF fitRect = null;

                // Grows the quad along the shorter side so it spans a square, centred, cropped
                // region. For 1920x1080 the ratio is about 1.778: height becomes 1.778 at origin y
                // (1 - 1.778) / 2 = -0.389, which is 1920 by 1920 pixels. A 1080x1920 target gives
                // ratio 0.5625 and width 1.778 instead.
                if (ratio > 1.0) {
                    float scaleHeight = (float)(ratio / 1.0);
                    fitRect = new AGRectF(0.0f, (1.0f - scaleHeight) / 2.0f, 1.0f, scaleHeight);
                }
                else {
                    float scaleWidth = (float)(1.0 / ratio);
                    fitRect = new AGRectF((1.0f - scaleWidth) / 2.0f, 0.0f, scaleWidth, 1.0f);
                }

                // Patterns keep the grown size but drop the centring offset, so tiling starts from
                // y 0. When the ratio is at or below 1, origin y is already 0.
                if (mColorPreset.getType() == ColorPresetItem.Type.PATTERN)
                    fitRect.origin.y = 0.0f;

                // Rewrites the quad positions through the shared reference before they are handed
                // to the attribute pointer. The texture coordinates stay the parent's rendering
                // set.
                changePositionVertices(mRefPositionVertices, fitRect);

                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mBufferPositionVertices);
                GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

                // Four vertices in a triangle strip cover the quad with two triangles.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
            else if (mColorPreset.getType() == ColorPresetItem.Type.VERTICAL) {

                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mColorBuffer.getTextureId());
                GLES20.glUniform1i(mColorTextureUniform, 2);

                // The shader gets the full degree to choose which corner the gradient starts from.
                // The quad sizing below needs only the angle within its 90-degree quadrant.
                int degree = mAngleType.asDegree();

                GLES20.glUniform1i(mAngleDegreeUniform, degree);

                int isFixed = (mAngleType.isFixed()) ? 1 : 0;

                // With the eight AngleType values, this leaves 0 for the fixed angles and 45 for
                // every diagonal.
                degree = degree % 90;

                AGRectF fitRect;

                // In the diagonal case, tangent is 1 / tan(45), about 1, so the quad gets the same
                // square cover as the other types; ratio 1.778 gives height 1.778, centred. The
                // shader's x sin + y cos reaches 1.414 at the far corner, and dividing by sqrt(2)
                // maps it back into 0 to 1. The angle uniform is therefore about pi/4 whenever it
                // is sent.
                if (degree != 0) {

                    double radian = degree * Math.PI / 180.0;
                    double tangent = 1.0 / Math.tan(radian);

                    if (ratio > tangent) {
                        float fitHeight = (float)(ratio / tangent);
                        fitRect = new AGRectF(0.0f, (1.0f - fitHeight) / 2.0f, 1.0f, fitHeight);
                    }
                    else {
                        float fitWidth = (float)(tangent / ratio);
                        fitRect = new AGRectF((1.0f - fitWidth) / 2.0f, 0.0f, fitWidth, 1.0f);
                    }

                    GLES20.glUniform1f(mNormalizationRatioUniform, (float)Math.sqrt(2.0));
                    GLES20.glUniform1f(mAngleUniform, (float)radian);
                }
                else {
                    // Fixed angles read one texture coordinate directly, so the plain unit quad is
                    // enough and the gradient stretches over the target. angle and
                    // normalizationRatio are not resent in this case.
                    fitRect = new AGRectF(0.0f, 0.0f, 1.0f, 1.0f);
                }

                // A value of 1 selects the shader's direct-coordinate path and 0 selects the
                // sin/cos path.
                GLES20.glUniform1i(mAngleFixedUniform, isFixed);

                changePositionVertices(mRefPositionVertices, fitRect);

                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mBufferPositionVertices);
                GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                if (isBlend) {
                    GLES20.glDisable(GLES20.GL_BLEND);
                }
            }
        }

        if (isBlend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Supplies the preset fragment shader to the program the parent builds.
     */
    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
