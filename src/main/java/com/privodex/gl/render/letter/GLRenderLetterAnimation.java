/*
 * Draws a LetterText into a GL buffer or the default framebuffer, one textured quad per letter
 * item, in up to three passes: shadow, outline and fill. change() sizes the per-line, per-word and
 * per-item value lists, loads an optional pattern texture from the buffer pool, hands the text to
 * the two label programs and precomputes line and item view-projection matrices.
 * processInputOptionMapOnContext() binds the target and then calls renderInputOptionMap(), which
 * walks lines, words and items with running indexes and uploads each level's model matrix and
 * opacity. Subclasses animate by overriding the empty renderText/renderLine/renderWord/renderItem
 * hooks and projectionMode(). Label programs draw before and after the letters, and each label
 * step re-binds the main program afterwards.
 */
package com.privodex.gl.render.letter;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.render.GLRenderAnimation;
import com.privodex.gl.render.letter.program.GLRenderLetterAnimationLabelLineFillProgram;
import com.privodex.gl.render.letter.program.GLRenderLetterAnimationLabelTextFillProgram;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3D;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static android.opengl.GLES20.*;

/**
 * The vertex shader applies textModel first, then lineModel, wordModel and itemModel, then
 * viewProjection, and finally affineMatrix, so per-item motion nests inside word, line and text
 * motion.
 */
public class GLRenderLetterAnimation
		extends GLRenderAnimation<LetterText>
		implements GLInterface.Strength {

	// Base shader
	public static final String VERTEX = "" +
			"attribute vec4 positionVertex;\n" +
			"attribute vec4 primaryCoordinate;\n" +
			"attribute vec4 secondaryCoordinate;\n" +
			"attribute vec4 patternTextureCoordinate;\n" +
			"\n" +
			"varying vec2 varPrimaryCoordinate;\n" +
			"varying vec2 varSecondaryCoordinate;\n" +
			"varying vec2 varPatternTextureCoordinate;\n" +
			"\n" +
			"uniform mat4 affineMatrix;\n" +
			"uniform mat4 viewProjection;\n" +
			"\n" +
			"uniform mat4 textModel;\n" +
			"uniform mat4 lineModel;\n" +
			"uniform mat4 wordModel;\n" +
			"uniform mat4 itemModel;\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"    highp vec4 targetVertex = vec4(positionVertex.xyz, 1.0);\n" +
			"\n" +
			"    targetVertex = itemModel * wordModel * lineModel * textModel * targetVertex;\n" +
			"    targetVertex = affineMatrix * viewProjection * vec4(targetVertex.xyz, 1.0);\n" +
			"\n" +
			"    gl_Position = targetVertex;\n" +
			"\n" +
			"    varPrimaryCoordinate = primaryCoordinate.xy;\n" +
			"    varSecondaryCoordinate = secondaryCoordinate.xy;\n" +
			"    varPatternTextureCoordinate = patternTextureCoordinate.xy;\n" +
			"}\n";
	/**
	 * status picks the pass: 0 (shadow) takes the largest of the input's blue, red and green
	 * channels and squares the combined opacity, 1 (outline) uses the green channel, and anything
	 * else (fill) uses red as coverage; the fill colour comes from a second sample of the input
	 * texture, else the pattern texture, else fillColor, in that priority.
	 */
	public static final String FRAGMENT = "" +
			"varying highp vec2 varPrimaryCoordinate;\n" +
			"varying highp vec2 varSecondaryCoordinate;\n" +
			"varying highp vec2 varPatternTextureCoordinate;\n" +
			"\n" +
			"uniform lowp int status;\n" +
			"uniform highp float opacity;\n" +
			"uniform highp float strength;\n" +
			"uniform lowp vec3 fillColor;\n" +
			"\n" +
			"uniform highp float outlineStrength;\n" +
			"uniform lowp vec3 outlineColor;\n" +
			"\n" +
			"uniform highp float shadowStrength;\n" +
			"uniform lowp vec3 shadowColor;\n" +
			"\n" +
			"uniform highp float textOpacity;\n" +
			"uniform highp float lineOpacity;\n" +
			"uniform highp float wordOpacity;\n" +
			"uniform highp float itemOpacity;\n" +
			"\n" +
			"uniform sampler2D inputTexture;\n" +
			"uniform sampler2D patternTexture;\n" +
			"\n" +
			"uniform bool premultipliedAlphaEnabled;\n" +
			"uniform bool patternEnabled;\n" +
			"uniform bool secondaryEnabled;\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"    mediump float inputOpacity = textOpacity * lineOpacity * wordOpacity * itemOpacity;\n" +
			"\n" +
			"    lowp vec4 normalInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n" +
			"    lowp vec4 shadowInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n" +
			"    lowp vec4 textInputColor;\n" +
			"\n" +
			"    mediump vec3 primaryTextColor;\n" +
			"    mediump vec3 secondaryTextColor;\n" +
			"    mediump vec3 resultTextColor;\n" +
			"\n" +
			"    mediump float primaryTextAlpha;\n" +
			"    mediump float secondaryTextAlpha;\n" +
			"    mediump float resultTextAlpha;\n" +
			"\n" +
			"    lowp float opacity;\n" +
			"\n" +
			"    // SHADOW\n" +
			"    if(status == 0){\n" +
			"        opacity = max(max(shadowInputColor.b, normalInputColor.r), normalInputColor.g);\n" +
			"        opacity *= strength;\n" +
			"\n" +
			"        gl_FragColor = vec4(shadowColor, opacity * inputOpacity * inputOpacity);\n" +
			"    }\n" +
			"\n" +
			"    // OUTLINE\n" +
			"    else if(status == 1){\n" +
			"        opacity = normalInputColor.g;\n" +
			"        opacity *= strength;\n" +
			"\n" +
			"        gl_FragColor = vec4(outlineColor, opacity * inputOpacity);\n" +
			"    }\n" +
			"\n" +
			"    // FILL\n" +
			"    else {\n" +
			"        opacity = normalInputColor.r;\n" +
			"        if(secondaryEnabled) \n" +
			"            textInputColor = texture2D(inputTexture, varSecondaryCoordinate);\n" +
			"        else if(patternEnabled) \n" +
			"            textInputColor = texture2D(patternTexture, varPatternTextureCoordinate);\n" +
			"        else \n" +
			"            textInputColor = vec4(fillColor, 1.0);\n" +
			"\n" +
			"        opacity *= strength;\n" +
			"\n" +
			"        gl_FragColor = vec4(textInputColor.rgb, opacity * inputOpacity);\n" +
			"    }\n" +
			"}\n";

	// Projection mode
	public enum ProjectionMode {

		/**
		 * Chooses which level's viewProjection is uploaded during drawing; only the matching
		 * level's upload runs, so the other levels keep whatever was uploaded last.
		 */
		TEXT(0), LINE(1), WORD(2), ITEM(3);

		int mMode;

		ProjectionMode(int mode) {
			mMode = mode;
		}

		public int asInt() {
			return mMode;
		}

		/**
		 * An unknown number falls back to TEXT.
		 */
		public static ProjectionMode fromInt(int mode) {
			for (ProjectionMode status : ProjectionMode.values()) {
				if (status.asInt() == mode) {
					return status;
				}
			}
			return TEXT;
		}
	}

	// Time range mode
	public enum TimeRangeMode {

		NONE, REVERSE;
	}

	// Loop status
	public enum LoopStatus {

		/**
		 * The numbers match the shader's status branches; STROKE drives the outline branch.
		 */
		SHADOW(0), STROKE(1), FILL(2);

		int mStatus;

		LoopStatus(int status) {
			mStatus = status;
		}

		public int asInt() {
			return mStatus;
		}

		/**
		 * Any number outside 0 to 2 maps to FILL, which the shader also treats as its default
		 * branch.
		 */
		public static LoopStatus fromInt(int status) {
			for (LoopStatus s : LoopStatus.values()) {
				if (s.asInt() == status) {
					return s;
				}
			}
			return FILL;
		}
	}

	// Base variables
	protected ProjectionMode mProjectionMode;

	// Base values
	protected GLRenderLetterValue mTextValue;
	/**
	 * Indexed by running position across the whole text, not within one parent: the word list
	 * holds every word of every line in reading order.
	 */
	protected List<GLRenderLetterValue> mLineValues;
	protected List<GLRenderLetterValue> mWordValues;
	protected List<GLRenderLetterValue> mItemValues;

	// Other values
	protected float mMaxLineHeight;

	// Opacity value
	protected float mOpacity;

	// Transform value
	protected Transform3D mTransform3D;

	// Progression values
	protected int mTotalLineCount;
	/**
	 * Total counts come from the text in change() and set the sizes of the three value lists.
	 */
	protected int mTotalWordCount;
	protected int mTotalItemCount;

	/**
	 * Running indexes across the whole text for the current pass; they are reset to 0 at the start
	 * of each pass.
	 */
	protected int mTotalLineIndex;
	protected int mTotalWordIndex;
	protected int mTotalItemIndex;

	/**
	 * Indexes within the current parent: the word index restarts for each line and the item index
	 * for each word.
	 */
	protected int mLocalLineIndex;
	protected int mLocalWordIndex;
	protected int mLocalItemIndex;

	// Rendering coordinates
	protected FloatBuffer mRenderingPatternCoordinates;
	/**
	 * The reference is passed to GLUtil.setFloatBuffer while the plain field is passed to
	 * glVertexAttribPointer; initValuesFront points both at the same buffer.
	 */
	protected AtomicReference<FloatBuffer> mRefRenderingPatternCoordinates;

	protected FloatBuffer mRenderingPrimaryCoordinates;
	protected AtomicReference<FloatBuffer> mRefRenderingPrimaryCoordinates;

	protected FloatBuffer mRenderingSecondaryCoordinates;
	protected AtomicReference<FloatBuffer> mRefRenderingSecondaryCoordinates;

	// Label program
	protected GLRenderLetterAnimationLabelTextFillProgram mLabelTextProgram;
	protected GLRenderLetterAnimationLabelLineFillProgram mLabelLineFillProgram;

	// Attribute id
	protected int mPrimaryCoordinateAttributeId;
	protected int mSecondaryCoordinateAttributeId;
	protected int mPatternCoordinateAttributeId;
	protected int mViewProjectionUniformId;

	// Matrix uniform id
	protected int mAffineMatrixUniformId;

	// Uniform id
	protected int mInputTextureUniformId;
	protected int mPatternTextureUniformId;

	protected int mTextModelUniformId;
	protected int mLineModelUniformId;
	protected int mWordModelUniformId;
	protected int mItemModelUniformId;

	protected int mTextOpacityUniformId;
	protected int mLineOpacityUniformId;
	protected int mWordOpacityUniformId;
	protected int mItemOpacityUniformId;

	protected int mStatusUniformId;
	protected int mStrengthUniformId;

	protected int mOpacityUniformId;
	protected int mFillColorUniformId;

	protected int mOutlineStrengthUniformId;
	protected int mOutlineColorUniformId;

	protected int mShadowStrengthUniformId;
	protected int mShadowColorUniformId;

	protected int mPatternEnabledUniformId;
	protected int mSecondaryEnabledUniformId;

	// Matrix value
	protected float[] mAffineMatrix;

	// Pattern
	protected String mPatternName;
	protected GLBuffer mPatternBuffer;

	protected GLRenderLetterAnimation() { }

	public GLRenderLetterAnimation(GLContext glContext) {
		super(glContext);
	}

	public GLRenderLetterAnimation(GLRenderLetterAnimation src) {
		super(src);
	}

	/**
	 * Copies speed, offset, duration and transform only from another letter animation; null or any
	 * other kind resets to speed 1, zero offset and duration, and a new Transform3D.
	 * setTransform3D copies the transform, so the two animations do not share it.
	 */
	@Override
	public void initAnimation(GLRenderAnimation<LetterText> src) {
		if (src == null || !(src instanceof GLRenderLetterAnimation)) {
			setSpeed(1.0);
			setOffset(Time.zero());
			setDuration(Time.zero());
			setTransform3D(new Transform3D());
		} else {
			GLRenderLetterAnimation r = (GLRenderLetterAnimation) src;
			setSpeed(r.getSpeed());
			setOffset(r.getOffset());
			setDuration(r.getDuration());
			setTransform3D(r.getTransform3D());
		}
	}

	/**
	 * Destroys both label programs and clears the coordinate buffers, nulling each field so a
	 * second call skips them. It then returns the pattern buffer to the pool.
	 */
	@Override
	public void destroy() {
		super.destroy();

		if (mLabelTextProgram != null) {
			mLabelTextProgram.destroy();
			mLabelTextProgram = null;
		}

		if (mLabelLineFillProgram != null) {
			mLabelLineFillProgram.destroy();
			mLabelLineFillProgram = null;
		}

		if (mRenderingPrimaryCoordinates != null) {
			((Buffer) mRenderingPrimaryCoordinates).clear();
			mRenderingPrimaryCoordinates = null;
		}

		if (mRenderingSecondaryCoordinates != null) {
			((Buffer) mRenderingSecondaryCoordinates).clear();
			mRenderingSecondaryCoordinates = null;
		}

		releasePatternBuffer();
	}

	/**
	 * Opacity and strength start at 1 and the transform at identity. Each coordinate buffer starts
	 * as a copy of the default texture coordinates and is wrapped in its atomic reference.
	 */
	@Override
	protected void initValuesFront() {
		super.initValuesFront();

		// Read once here, so an override of projectionMode() has to return a fixed value for the
		// animation's lifetime.
		mProjectionMode = projectionMode();

		mTextValue = GLRenderLetterValue.get();
		mLineValues = new ArrayList<>();
		mWordValues = new ArrayList<>();
		mItemValues = new ArrayList<>();

		mOpacity = 1.0f;
		mStrength = 1.0f;

		mTransform3D = Transform3D.identity();

		mRenderingPatternCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
		mRefRenderingPatternCoordinates = new AtomicReference<>();

		mRenderingPrimaryCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
		mRenderingSecondaryCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

		mRefRenderingPrimaryCoordinates = new AtomicReference<>();
		mRefRenderingSecondaryCoordinates = new AtomicReference<>();

		mRefRenderingPatternCoordinates.set(mRenderingPatternCoordinates);
		mRefRenderingPrimaryCoordinates.set(mRenderingPrimaryCoordinates);
		mRefRenderingSecondaryCoordinates.set(mRenderingSecondaryCoordinates);
	}

	/**
	 * Enables the position attribute and the three coordinate attributes once, so the draw loop
	 * only has to re-point them per item.
	 */
	@Override
	protected void initProgram() {

		glUseProgram(mProgramId);

		mInputVertexAttributeId = glGetAttribLocation(mProgramId, "positionVertex");
		glEnableVertexAttribArray(mInputVertexAttributeId);

		mPrimaryMatrixUniformId = glGetUniformLocation(mProgramId, "primaryMatrix");

		mPatternCoordinateAttributeId = glGetAttribLocation(mProgramId, "patternTextureCoordinate");
		mPrimaryCoordinateAttributeId = glGetAttribLocation(mProgramId, "primaryCoordinate");
		mSecondaryCoordinateAttributeId = glGetAttribLocation(mProgramId, "secondaryCoordinate");
		glEnableVertexAttribArray(mPatternCoordinateAttributeId);
		glEnableVertexAttribArray(mPrimaryCoordinateAttributeId);
		glEnableVertexAttribArray(mSecondaryCoordinateAttributeId);
	}

	/**
	 * Both label programs get the current transform so label geometry moves with the letters;
	 * later setTransform3D calls keep them in step.
	 */
	@Override
	protected void initProgramBack() {
		super.initProgramBack();

		// Label program
		mLabelTextProgram = new GLRenderLetterAnimationLabelTextFillProgram(this.getGLContext());
		mLabelTextProgram.setTransform3D(this.getTransform3D());

		mLabelLineFillProgram = new GLRenderLetterAnimationLabelLineFillProgram(this.getGLContext());
		mLabelLineFillProgram.setTransform3D(this.getTransform3D());

		// Uniform id
		mInputTextureUniformId = glGetUniformLocation(mProgramId, "inputTexture");

		mAffineMatrixUniformId = glGetUniformLocation(mProgramId, "affineMatrix");
		mViewProjectionUniformId = glGetUniformLocation(mProgramId, "viewProjection");

		mTextModelUniformId = glGetUniformLocation(mProgramId, "textModel");
		mLineModelUniformId = glGetUniformLocation(mProgramId, "lineModel");
		mWordModelUniformId = glGetUniformLocation(mProgramId, "wordModel");
		mItemModelUniformId = glGetUniformLocation(mProgramId, "itemModel");

		mTextOpacityUniformId = glGetUniformLocation(mProgramId, "textOpacity");
		mLineOpacityUniformId = glGetUniformLocation(mProgramId, "lineOpacity");
		mWordOpacityUniformId = glGetUniformLocation(mProgramId, "wordOpacity");
		mItemOpacityUniformId = glGetUniformLocation(mProgramId, "itemOpacity");

		mOpacityUniformId = glGetUniformLocation(mProgramId, "opacity");
		mStrengthUniformId = glGetUniformLocation(mProgramId, "strength");

		mStatusUniformId = glGetUniformLocation(mProgramId, "status");
		mFillColorUniformId = glGetUniformLocation(mProgramId, "fillColor");

		mShadowStrengthUniformId = glGetUniformLocation(mProgramId, "shadowStrength");
		mShadowColorUniformId = glGetUniformLocation(mProgramId, "shadowColor");

		mOutlineStrengthUniformId = glGetUniformLocation(mProgramId, "outlineStrength");
		mOutlineColorUniformId = glGetUniformLocation(mProgramId, "outlineColor");

		mPatternTextureUniformId = glGetUniformLocation(mProgramId, "patternTexture");
		mPatternEnabledUniformId = glGetUniformLocation(mProgramId, "patternEnabled");
		mSecondaryEnabledUniformId = glGetUniformLocation(mProgramId, "secondaryEnabled");
	}

	/**
	 * The value lists are reset before changeViewProjection runs, because it indexes mLineValues
	 * and mItemValues by line and by running item position.
	 */
	@Override
	public void change(LetterText animationObject, Time duration, Time offset, double speed) {
		super.change(animationObject, duration, offset, speed);

		// Reset line, word and item values
		if (mAnimateObject != null) {
			mTotalLineCount = mAnimateObject.getLineCount();
			mTotalWordCount = mAnimateObject.getWordCount();
			mTotalItemCount = mAnimateObject.getItemCount();

			mLineValues = GLRenderLetterValue.getResetList(mLineValues, mTotalLineCount);
			mWordValues = GLRenderLetterValue.getResetList(mWordValues, mTotalWordCount);
			mItemValues = GLRenderLetterValue.getResetList(mItemValues, mTotalItemCount);

			changePattern(animationObject);
			changeLabelProgram(animationObject);

			changeViewProjection(animationObject);

			// Keeps the tallest default line frame height for the label programs; for example,
			// line heights 0.1, 0.25 and 0.2 give 0.25.
			mMaxLineHeight = 0;
			for (int i = 0; i < mTotalLineCount; i++) {
				AGRectF lineFrame = mAnimateObject.getLine(i).getAbsoluteRatioFrameDefault();
				if (lineFrame.size.height > mMaxLineHeight) {
					mMaxLineHeight = lineFrame.size.height;
				}
			}
		}
	}

	/**
	 * With no pattern fill or no pattern name, any pattern texture is released and the name
	 * forgotten. Otherwise a texture is loaded only when the name changes, so repeated change()
	 * calls with the same pattern keep the existing texture.
	 */
	public void changePattern(LetterText animationObject) {

		String patternName = animationObject.getPatternName();
		if (animationObject.getValue().getFill() != LetterTextValue.Fill.PATTERN ||
				patternName == null) {
			if (mPatternBuffer != null) {
				releasePatternBuffer();
			}
			mPatternName = null;
		} else if (mPatternName == null || !mPatternName.equals(patternName)) {
			if (mPatternBuffer != null) {
				releasePatternBuffer();
			}

			mPatternName = patternName;

			// The bitmap is copied into a pooled buffer sized to it, held so the pool keeps it,
			// then recycled. If there is no bitmap, the name is still recorded but no buffer
			// exists, and drawing skips texture unit 3.
			Bitmap bitmap = animationObject.getPatternBitmap();
			if (bitmap != null) {
				AGSize size = new AGSize(bitmap.getWidth(), bitmap.getHeight());
				GLBufferPool pool = GLBufferPool.defaultPool();
				mPatternBuffer = pool.poolBuffer(size);

				mPatternBuffer.changeBitmap(bitmap);
				pool.holdObject(mPatternBuffer);

				bitmap.recycle();
			}
		}
	}

	/**
	 * The label programs are created in initProgramBack, so that step has to have run before
	 * change() reaches here.
	 */
	public void changeLabelProgram(LetterText animationObject) {
		mLabelTextProgram.setLetterText(animationObject);
		mLabelLineFillProgram.setLetterText(animationObject);
	}

	/**
	 * With the default 140 degree field of view, fovd = 1/tan(70°) ≈ 0.364. A camera placed fovd
	 * in front of a frame centre sees a half-height of fovd·tan(70°) = 1, so the z = 0 plane fills
	 * exactly -1..1 around that centre. The far plane is fovd·1000 ≈ 364.
	 */
	public void changeViewProjection(LetterText animationObject) {
		float fov = defaultFov();

		float fnum = fov / 2f;
		float fovd = (float) (1f / Math.tan(fnum*Math.PI/180f));

		float[] projection = new float[16];
		float[] view = new float[16];
		float[] model = new float[16];

		Matrix.setIdentityM(projection, 0);
		Matrix.perspectiveM(projection, 0, fov, 1.0f, 0.1f, fovd * 1000f);

		int itemIndex = 0;
		List<LetterLine> lines = animationObject.getLines();
		for (int l = 0; l < lines.size(); l++) {
			LetterLine line = lines.get(l);
			AGRectF lineFrame = line.getAbsoluteRatioFrame(0, 2);

			GLRenderLetterValue lineValue = mLineValues.get(l);

			Matrix.setIdentityM(view, 0);
			Matrix.setLookAtM(view, 0,
					lineFrame.centerX(), lineFrame.centerY(), fovd,
					lineFrame.centerX(), lineFrame.centerY(), 0,
					0, 1, 0
			);

			Matrix.setIdentityM(model, 0);
			Matrix.translateM(model, 0,
					lineFrame.centerX(), lineFrame.centerY(), 0
			);

			// The product is model·projection·view, so the centre translation is applied after
			// projection. For a point at z = 0 this is the identity in x and y: with x = 0.5 and
			// centre 0.3, clip x = fovd·0.2 + 0.3·fovd, w = fovd, and dividing gives 0.5 back.
			// Only content moved off z = 0 gets perspective about the line centre.
			Matrix.multiplyMM(lineValue.viewProjection, 0, projection, 0, view, 0);
			Matrix.multiplyMM(lineValue.viewProjection, 0, model, 0, lineValue.viewProjection.clone(), 0);

			for (int w = 0; w < line.size(); w++) {
				LetterWord word = line.getWord(w);

				for (int i = 0; i < word.size(); i++) {
					LetterItem item = word.getItem(i);

					// itemIndex counts items across all lines; the bounds check skips items that
					// have no slot in the value list but still advances the count.
					if (itemIndex < mItemValues.size()) {
						GLRenderLetterValue itemValue = mItemValues.get(itemIndex);
						AGRectF itemFrame = item.getItemFrame(0, 2);

						float itemCenterX = itemFrame.centerX();
						float itemCenterY = itemFrame.centerY();

						Matrix.setIdentityM(view, 0);
						Matrix.setLookAtM(view, 0,
								itemCenterX, itemCenterY, fovd,
								itemCenterX, itemCenterY, 0,
								0, 1, 0
						);

						Matrix.setIdentityM(model, 0);
						Matrix.translateM(model, 0,
								itemCenterX, itemCenterY, 0
						);

						Matrix.multiplyMM(itemValue.viewProjection, 0, projection, 0, view, 0);
						Matrix.multiplyMM(itemValue.viewProjection, 0, model, 0, itemValue.viewProjection.clone(), 0);
					}

					itemIndex++;
				}
			}
		}
	}

	/**
	 * The pooled buffer is unheld and pushed back to the pool with the default delay. The field is
	 * nulled so drawing stops binding it and later calls see no pattern.
	 */
	protected void releasePatternBuffer() {
		GLBufferPool pool = GLBufferPool.defaultPool();
		pool.unholdObject(mPatternBuffer);
		pool.pushObjectDelayDefault(mPatternBuffer);
		mPatternBuffer = null;
	}

	/**
	 * The animation stores its own copy, while the label programs receive the caller's object.
	 */
	public void setTransform3D(Transform3D transform3D) {
		mTransform3D = new Transform3D(transform3D);

		if (mLabelTextProgram != null) {
			mLabelTextProgram.setTransform3D(transform3D);
		}
		if (mLabelLineFillProgram != null) {
			mLabelLineFillProgram.setTransform3D(transform3D);
		}
	}

	public Transform3D getTransform3D() {
		return mTransform3D;
	}

	/**
	 * Strength is written into the text's option map instead of a field, and getStrength reads it
	 * back from the text value, so both need a current LetterText.
	 */
	@Override
	public void setStrength(float strength) {
		mAnimateObject.editOptionMap("strength", Float.valueOf(strength));
	}

	@Override
	public float getStrength() {
		return mAnimateObject.getValue().getStrength();
	}

	/**
	 * The primary matrix starts as identity. For the default framebuffer, element 5 = -1 scales y
	 * and element 13 = 1 shifts it (column-major), mapping y to 1 - y: y = 0 goes to 1 and y = 1
	 * to 0. A given output buffer is activated and its size used instead.
	 */
	@Override
	public void processInputOptionMapOnContext(OptionMap inputOptionMap, GLBuffer outputBuffer) {

		// Reset primary matrix
		Matrix.setIdentityM(mPrimaryMatrix, 0);

		if (outputBuffer != null) {
			mTargetSize = outputBuffer.getSize();
			outputBuffer.active();
		} else {
			mPrimaryMatrix[5] = -1;
			mPrimaryMatrix[13] = 1;
			mTargetSize = mGLContext.getBindingSize();
			glBindFramebuffer(GL_FRAMEBUFFER, 0);
			glViewport(0, 0, mTargetSize.width, mTargetSize.height);
		}

		// Depth testing and the main program are set here because renderInputOptionMap relies on
		// them.
		glEnable(GL_DEPTH_TEST);

		glUseProgram(mProgramId);

		renderInputOptionMapFront(inputOptionMap, outputBuffer);
		renderInputOptionMap(inputOptionMap, outputBuffer);
	}

	/**
	 * Draws only when there is a current text and the option map holds a GLBuffer under "buffer".
	 * The input uses texture unit 2 and the pattern unit 3.
	 */
	@Override
	public void renderInputOptionMap(OptionMap inputOptionMap, GLBuffer outputBuffer) {

		GLBuffer inputBuffer = null;
		Object inputBufferObject = inputOptionMap.get("buffer");
		if (inputBufferObject instanceof GLBuffer) {
			inputBuffer = (GLBuffer) inputBufferObject;
		}

		if (mAnimateObject != null && inputBuffer != null) {
			refreshAnimation();

			List<LetterLine> lines = mAnimateObject.getLines();
			Time progressedTime = getTime(inputOptionMap);

			glActiveTexture(GL_TEXTURE2);
			glBindTexture(getBindingInputTarget(), inputBuffer.getTextureId());
			glUniform1i(mInputTextureUniformId, 2);

			if (mPatternBuffer != null) {
				glActiveTexture(GL_TEXTURE3);
				glBindTexture(getBindingInputTarget(), mPatternBuffer.getTextureId());
				glUniform1i(mPatternTextureUniformId, 3);
			}

			AGSizeF renderingSize = mAnimateObject.getRenderingSizePx();
			AGSizeF targetSize = mTargetSize.toFloatSize();

			// A zero rendering width or height skips all drawing, including both label steps.
			if (renderingSize.width > 0 && renderingSize.height > 0) {

				GLColorComponents fillColor = mAnimateObject.getValue().getFillColor();
				glUniform1f(mOpacityUniformId, mOpacity);
				glUniform1f(mStrengthUniformId, getAnimateObject().getValue().getStrength());
				glUniform3f(mFillColorUniformId, fillColor.red, fillColor.green, fillColor.blue);

				GLColorComponents shadowColor = mAnimateObject.getValue().getShadow().getColor();
				glUniform1f(mShadowStrengthUniformId, getAnimateObject().getValue().getShadow().getStrength());
				glUniform3f(mShadowColorUniformId, shadowColor.red, shadowColor.green, shadowColor.blue);

				int patternEnabled = (mAnimateObject.getValue().getFill() == LetterTextValue.Fill.PATTERN) ? 1 : 0;
				glUniform1i(mPatternEnabledUniformId, patternEnabled);

				GLColorComponents outlineColor = mAnimateObject.getValue().getOutline().getColor();
				glUniform1f(mOutlineStrengthUniformId, getAnimateObject().getValue().getOutline().getStrength());
				glUniform3f(mOutlineColorUniformId, outlineColor.red, outlineColor.green, outlineColor.blue);

				// The front labels draw before blending is enabled and before the letter passes,
				// so letters land on top of them. processLabelFront re-binds the main program so
				// the uniforms set above still apply.
				processLabelFront(progressedTime, inputOptionMap, outputBuffer);

				glEnable(GL_BLEND);
				glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

				// Final matrix
				mAffineMatrix = mTransform3D.getMatrix4f(new AGSizeF(1.0f, targetSize.height / targetSize.width));
				glUniformMatrix4fv(mAffineMatrixUniformId, 1, false, mAffineMatrix, 0);

				// Text
				glUniformMatrix4fv(mTextModelUniformId, 1, false, mTextValue.model, 0);
				glUniform1f(mTextOpacityUniformId, mTextValue.opacity);

				// Loop
				for (int status = 0; status < 3; status++) {
					LoopStatus loopStatus = LoopStatus.fromInt(status);

					// Pass to the next status, if shadow is not drawing
					if (loopStatus == LoopStatus.SHADOW &&
							!mAnimateObject.getValue().getShadow().isDrawing()) {
						continue;
					}

					glUniform1i(mStatusUniformId, loopStatus.asInt());

					// The running indexes restart each pass so every pass reads the same per-line,
					// per-word and per-item values.
					mTotalLineIndex = mTotalWordIndex = mTotalItemIndex = 0;

					// Text
					if (mProjectionMode == ProjectionMode.TEXT) {
						glUniformMatrix4fv(mViewProjectionUniformId, 1, false, mTextValue.viewProjection, 0);
					}
					// For lines, words and items the hook runs before that level's model and
					// opacity are uploaded, so changes a hook makes to the value appear in the
					// same draw.
					renderText(progressedTime, inputOptionMap);

					// Lines
					for (mLocalLineIndex = 0; mLocalLineIndex < lines.size() && mTotalLineIndex < mLineValues.size(); mLocalLineIndex++, mTotalLineIndex++) {
						GLRenderLetterValue lineValue = mLineValues.get(mTotalLineIndex);
						LetterLine line = lines.get(mLocalLineIndex);
						List<LetterWord> words = line.getWords();

						if (mProjectionMode == ProjectionMode.LINE) {
							glUniformMatrix4fv(mViewProjectionUniformId, 1, false, lineValue.viewProjection, 0);
						}
						renderLine(progressedTime, line, inputOptionMap);

						glUniformMatrix4fv(mLineModelUniformId, 1, false, lineValue.model, 0);
						glUniform1f(mLineOpacityUniformId, lineValue.opacity);

						// Words
						for (mLocalWordIndex = 0; mLocalWordIndex < words.size() && mTotalWordIndex < mWordValues.size(); mLocalWordIndex++, mTotalWordIndex++) {
							GLRenderLetterValue wordValue = mWordValues.get(mTotalWordIndex);
							LetterWord word = words.get(mLocalWordIndex);
							List<LetterItem> items = word.getItems();

							if (mProjectionMode == ProjectionMode.WORD) {
								glUniformMatrix4fv(mViewProjectionUniformId, 1, false, wordValue.viewProjection, 0);
							}
							renderWord(progressedTime, word, line, inputOptionMap);

							glUniformMatrix4fv(mWordModelUniformId, 1, false, wordValue.model, 0);
							glUniform1f(mWordOpacityUniformId, wordValue.opacity);

							// Items
							for (mLocalItemIndex = 0; mLocalItemIndex < items.size() && mTotalItemIndex < mItemValues.size(); mLocalItemIndex++, mTotalItemIndex++) {
								GLRenderLetterValue itemValue = mItemValues.get(mTotalItemIndex);
								LetterItem item = items.get(mLocalItemIndex);

								if (mProjectionMode == ProjectionMode.ITEM) {
									glUniformMatrix4fv(mViewProjectionUniformId, 1, false, itemValue.viewProjection, 0);
								}
								renderItem(progressedTime, item, word, line, inputOptionMap);

								glUniformMatrix4fv(mItemModelUniformId, 1, false, itemValue.model, 0);
								glUniform1f(mItemOpacityUniformId, itemValue.opacity);

								// Each item is drawn as a quad over its ratio frame, with its own
								// primary, secondary and pattern coordinates copied in before the
								// attribute pointers are set.
								AGRectF itemFrame = item.getRatioFrameDefault();

								// Update vertex, coordinates
								GLUtilFrame.renderVertices(mRefRenderingPositionVertices, itemFrame);
								GLUtil.setFloatBuffer(mRefRenderingPrimaryCoordinates, item.getPrimaryCoordinates());
								GLUtil.setFloatBuffer(mRefRenderingSecondaryCoordinates, item.getSecondaryCoordinates());
								GLUtil.setFloatBuffer(mRefRenderingPatternCoordinates, item.getPatternCoordinates());

								// Set vertex, coordinates
								glVertexAttribPointer(mInputVertexAttributeId, 2, GL_FLOAT, false, 0, mRenderingPositionVertices);
								glVertexAttribPointer(mPrimaryCoordinateAttributeId, 2, GL_FLOAT, false, 0, mRenderingPrimaryCoordinates);
								glVertexAttribPointer(mPatternCoordinateAttributeId, 2, GL_FLOAT, false, 0, mRenderingPatternCoordinates);
								glVertexAttribPointer(mSecondaryCoordinateAttributeId, 2, GL_FLOAT, false, 0, mRenderingSecondaryCoordinates);

								// Set per item because only items with secondary coordinates take
								// the fill colour from the second input sample.
								if (item.hasSecondaryCoordinates()) {
									glUniform1i(mSecondaryEnabledUniformId, 1);
								} else {
									glUniform1i(mSecondaryEnabledUniformId, 0);
								}

								// Four vertices as a triangle strip make one quad per item per
								// pass.
								glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
							}
						}
					}
				}

				// Blending is turned off after the letter passes; the back line labels then draw
				// over the letters.
				glDisable(GL_BLEND);

				processLabelBack(progressedTime, inputOptionMap, outputBuffer);
			}
		}
	}

	/**
	 * A text label draws once, with the target size and maximum line height. Otherwise front line
	 * labels draw once per line, up to the length of the line value list. Because this is an
	 * if/else, text labelling takes precedence over front line labelling.
	 */
	protected void processLabelFront(Time progressedTime, OptionMap inputOptionMap, GLBuffer outputBuffer) {
		if (mAnimateObject.getValue().getLabel().getType().isTextDrawing()) {

			mLabelTextProgram.use();
			mLabelTextProgram.process(OptionMap.getMap(
					"target_size", mTargetSize,
					"line_height", Float.valueOf(mMaxLineHeight)
			), outputBuffer);

		} else if (mAnimateObject.getValue().getLabel().getType().isLineDrawing() &&
				mAnimateObject.getValue().getLabel().getType().isFrontDrawing()
		) {

			List<LetterLine> lines = mAnimateObject.getLines();
			for (int l = 0; l < lines.size() && l < mLineValues.size(); l++) {

				LetterLine letterLine = lines.get(l);

				mLabelLineFillProgram.use();
				mLabelLineFillProgram.process(OptionMap.getMap(
						"target_size", mTargetSize,
						"line", letterLine,
						"line_height", Float.valueOf(mMaxLineHeight)
				), outputBuffer);
			}
		}

		// Restores the main program so the rest of the draw keeps its uniforms and attributes.
		glUseProgram(mProgramId);
	}

	/**
	 * Only line labels have a back step; they draw after the letters, once per line, limited by
	 * the line value list.
	 */
	protected void processLabelBack(Time progressedTime, OptionMap inputOptionMap, GLBuffer outputBuffer) {
		if (mAnimateObject.getValue().getLabel().getType().isLineDrawing() &&
				mAnimateObject.getValue().getLabel().getType().isBackDrawing())
		{

			List<LetterLine> lines = mAnimateObject.getLines();
			for (int l = 0; l < lines.size() && l < mLineValues.size(); l++) {

				LetterLine letterLine = lines.get(l);

				mLabelLineFillProgram.use();
				mLabelLineFillProgram.process(OptionMap.getMap(
						"target_size", mTargetSize,
						"line", letterLine,
						"line_height", Float.valueOf(mMaxLineHeight)
				), outputBuffer);
			}
		}

		glUseProgram(mProgramId);

	}

	/**
	 * Subclasses override this to animate per line, word or item with perspective about that
	 * element's centre.
	 */
	protected ProjectionMode projectionMode() {
		return ProjectionMode.TEXT;
	}

	/**
	 * Reciprocal of the speed: speed 2 gives 0.5. A speed of 0 gives positive infinity in double
	 * arithmetic.
	 */
	@Override
	public double getSpeedMultiplier() {
		return 1.0 / getSpeed();
	}

	/**
	 * The field of view in degrees used by changeViewProjection; subclasses may override it.
	 */
	protected float defaultFov() {
		return 140f;
	}

	/**
	 * Empty here; subclasses update mTextValue and the per-level values from the progressed time.
	 */
	protected void renderText(Time progressedTime, OptionMap inputOptionMap) {

	}

	protected void renderLine(Time progressedTime, LetterLine line, OptionMap inputOptionMap) {

	}

	protected void renderWord(Time progressedTime, LetterWord word, LetterLine line, OptionMap inputOptionMap) {

	}

	protected void renderItem(Time progressedTime, LetterItem item, LetterWord word, LetterLine line, OptionMap inputOptionMap) {

	}

	@Override
	protected String vertexText() {
		return VERTEX;
	}

	@Override
	protected String fragmentText() {
		return FRAGMENT;
	}
}
