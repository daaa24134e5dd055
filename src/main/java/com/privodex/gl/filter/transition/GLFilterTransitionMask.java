/*
 * Blends the input frame with the primary frame pixel by pixel, using the red channel of the
 * secondary (mask) texture as the blend weight. The vertex shader passes through a separate
 * maskCoordinate attribute, whose location initValuesBack looks up and enables. setTransformMode
 * stores the transform, fill mode and mask position. Each renderAdditional call reads those
 * fields, rebuilds the mask coordinates from the secondary buffer size and the input buffer size,
 * and points the attribute at them.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;

import java.nio.FloatBuffer;

public class GLFilterTransitionMask 	
		extends GLFilterTransitionBasic 
		implements GLInterface.SecondaryBuffer, GLInterface.TransformMode, GLInterface.MaskFillMode, GLInterface.MaskPosition  {

	// Shader
	public static final String VERTEX 	= "attribute vec4 positionVertex;\n\n" +
			
			"attribute vec4 textureCoordinate;\n" + 
			"attribute vec4 primaryCoordinate;\n" + 
			"attribute vec4 maskCoordinate;\n\n" + 
			
			"varying vec2 varTextureCoordinate;\n" + 
			"varying vec2 varPrimaryCoordinate;\n" + 
			"varying vec2 varSecondaryCoordinate;\n" + 
			"varying vec2 varMaskCoordinate;\n\n" +
			
			"void main()\n" +
			"{\n" +
			"    gl_Position = positionVertex;\n" +
			"    \n" + 
			"    varTextureCoordinate = textureCoordinate.xy;\n" + 
			"    varPrimaryCoordinate = primaryCoordinate.xy;\n" + 
			"    varSecondaryCoordinate = primaryCoordinate.xy;\n" + 
			"    varMaskCoordinate = maskCoordinate.xy; \n" + 
			"}";
	
	/**
	 * The mask's red value decides the mix: 0 keeps the input color, 1 gives the primary color,
	 * and 0.5 gives an even blend of both. Alpha is always written as 1.0. The mask texture is
	 * sampled with varMaskCoordinate, so its placement comes from the coordinates bound in
	 * renderAdditional.
	 */
	public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n" + 
			"varying highp vec2 varPrimaryCoordinate;\n" + 
			"varying highp vec2 varSecondaryCoordinate;\n" + 
			"varying highp vec2 varMaskCoordinate;\n\n" + 

			"uniform sampler2D inputTexture;\n" + 
			"uniform sampler2D primaryTexture;\n" + 
			"uniform sampler2D secondaryTexture;\n\n" + 

			"void main() \n" + 
			"{\n" + 
			"    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" + 
			"    lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" + 
			"    lowp vec4 maskColor = texture2D(secondaryTexture, varMaskCoordinate);\n" + 
			"    \n" + 
			"    gl_FragColor = vec4(mix(inputColor.rgb, primaryColor.rgb, maskColor.r), 1.0);\n" + 
			"}\n";
	
	// Params
	protected FloatBuffer mMaskCoordinates;
	
	// Params
	protected AGSize mMaskSize;
	
	// Handler
	protected int mMaskCoordinateAttributeId;

	// Constructor
	protected GLFilterTransitionMask() { super(); }

	public GLFilterTransitionMask(GLContext glContext) {
		super(glContext);
	}
	
	// Handler ... //

	@Override
	protected void initValuesBack() {

		// ... Attribute 설정
		mMaskCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "maskCoordinate");
		// Enabling the array is what makes the shader read per-vertex data from the pointer that
		// renderAdditional binds on every frame.
		GLES20.glEnableVertexAttribArray(mMaskCoordinateAttributeId);
	}

	// Texture Coordinates ... //

	public void setTransformMode(GLTransformMode transformMode, GLFillMode maskFillMode,
								 GLMaskPosition maskPosition) {

		// Only stored here; the new modes take effect on the next renderAdditional, which reads
		// all three fields.
		mTransformMode = transformMode;

		mMaskFillMode = maskFillMode;
		mMaskPosition = maskPosition;
	}

	// Rendering ... //
	
	@Override
	public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {

		// Size 재할당
		mMaskSize = getTargetSecondaryBuffer(option).getSize();
		
		// Under ASPECT_FILL with a quarter-turn rotation, width and height are swapped so the fill
		// math uses the rotated size. For example, a 1080x1920 mask under ROTATE_RIGHT is treated
		// as 1920x1080.
		if (mMaskFillMode == GLFillMode.ASPECT_FILL) {
			if (mTransformMode != GLTransformMode.NONE &&
					(mTransformMode == GLTransformMode.ROTATE_RIGHT || mTransformMode == GLTransformMode.ROTATE_LEFT)) {
				mMaskSize = new AGSize(mMaskSize.height, mMaskSize.width);
			}
		}
		
		// The base coordinates carry the rotation or flip, and the fill step below scales them to
		// fit the mask size over the input size.
		FloatBuffer tempCoordinates = GLUtil.getTextureCoordinatesForTransformMode(mTransformMode);

		// 실제 덮게 되는 Buffer Size 기반 Coordinate 계산
		mMaskCoordinates = GLUtil.getTextureCoordinatesForFill(mMaskFillMode, mMaskSize.width
				, mMaskSize.height, tempCoordinates, inputBuffer.getSize().width, inputBuffer.getSize().height);
		
		// 계산된 Coordinate 재수정
		if (mMaskFillMode == GLFillMode.ASPECT_FILL) {
			// This second pass applies mMaskPosition, and only for ASPECT_FILL.
			mMaskCoordinates = GLUtil.getTextureCoordinatesForFill(mMaskFillMode, mMaskPosition, mMaskCoordinates);
		}

		// Two floats per vertex, tightly packed (stride 0), read from the client-side FloatBuffer
		// built above.
		GLES20.glVertexAttribPointer(mMaskCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mMaskCoordinates);
	}
	
	// Shader Getter ... //
		
	@Override
	protected String fragmentText() {
		
		return FRAGMENT;
	}
	
	@Override
	protected String vertexText() {
		
		return VERTEX;
	}
}
