/*
 * Overlays a fixed text string on the incoming frame in flat yellow. The text is rendered to a
 * bitmap once in initContext, and that bitmap is set as the primary buffer. The shader paints
 * yellow where the primary texture's green channel is high. Both constructors store mText before
 * initContext, because initContext builds the text render from it.
 */
package com.privodex.gl.filter.text;

import android.graphics.Bitmap;

import com.privodex.GlobalContext;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.frame.GLFilterFrame;
import com.privodex.lang.OptionMap;
import com.privodex.util.BitmapUtil;

public class GLFilterText extends GLFilterFrame implements GLInterface.PrimaryBuffer, GLInterface.SecondaryBuffer {

    // MARK: - Text Render
    protected GLFilterTextRender mTextRender;

    // MARK: - Vertex & Fragment Shader

    public static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varRelativeCoordinate;\n" +
            "varying highp vec2 varFrameTextureCoordinate;\n" +
            "varying highp vec2 varFrameFillTextureCoordinate;\n" +
            "varying highp vec2 varAspectFitTextureCoordinate;\n" +
            "varying highp vec2 varAspectFillTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "uniform highp vec2 fitMultiplier;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec4 inputColor = texture2D(inputTexture, varAspectFillTextureCoordinate);\n" +
            "   highp vec4 textColor = texture2D(primaryTexture, varFrameTextureCoordinate);\n" +
            "   highp float textAlpha = textColor.g;\n" +
            "   gl_FragColor = vec4(mix(vec3(1.0, 1.0, 0.0), inputColor.rgb, 1.0 - textAlpha), 1.0);\n" +
            "}\n";

    /**
     * The shader reads the input with the aspect-fill coordinate and the text with the frame
     * coordinate, using green as coverage. Green 1 gives pure yellow, green 0 gives the input
     * colour and green 0.5 gives an even mix; output alpha is always 1.
     */
    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    protected String mText;

    // MARK: - Constructor

    protected GLFilterText() {}

    public GLFilterText(GLContext glContext, String text) {
        this();

        mText = text;
        initContext(glContext);
    }

    public GLFilterText(GLContext glContext, OptionMap optionMap) {
        this();

        mText = optionMap.getString("text");
        initContext(glContext);
    }

    @Override
    public void destroy() {
        // The base resources are released first, then the text render.
        super.destroy();

        if (mTextRender != null) {
            mTextRender.destroy();
            mTextRender = null;
        }
    }

    // MARK: - Init

    @Override
    protected void initContext(GLContext glContext) {
        // The frame rectangle is assigned before super.initContext, so it is already set when the
        // base initialization runs.
        setFrame(new AGRectF(0.0f, 0.0f, 1.0f, 0.25f));
        super.initContext(glContext);

        mTextRender = new GLFilterTextRender(mText);

        Bitmap textBitmap = mTextRender.getTextureBitmap();
        // Both the rendering bitmap and the texture bitmap are written as JPEG at quality 100
        // through the global application context.
        BitmapUtil.writeJpegUnException(mTextRender.getRenderingBitmap(), 100, GlobalContext.context());
        BitmapUtil.writeJpegUnException(textBitmap, 100, GlobalContext.context());

        // Only the texture bitmap, not the rendering bitmap, becomes the primary buffer.
        setPrimaryBuffer(new GLBuffer(textBitmap, false));
    }

}
