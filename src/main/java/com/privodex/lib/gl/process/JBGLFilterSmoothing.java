/*
 * Smooths an image in two one-sided passes, one vertical and one horizontal, and then blends the
 * result back over the caller's original through a skin mask filter. All GL work runs
 * synchronously on the GL thread. The base filter program runs first. Images whose longer side
 * exceeds resizeStandardLength are then drawn down into cached resize buffers. Both passes run
 * with a spacing scaled to the working size, and the mask filter writes the final output at the
 * original size while the caller's input buffer is kept managed and handed back in the result.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * JBGLFilter using Smoothing shader code blocks.
 * 
 * @see JBGLFilter
 */
public class JBGLFilterSmoothing extends JBGLFilter {

	private static final String TAG = "FilterSmoothing";

	/**
	 * Both are the same one-sided filter: one is only given a height spacing and the other only a
	 * width spacing, which makes them the vertical and horizontal passes.
	 */
	private JBGLFilterSmoothingOneSide verticalSmoothing;
	private JBGLFilterSmoothingOneSide horizontalSmoothing;

	private JBGLFilterSmoothingResizeSkinMask bicubicResizeSkinMask;

	public JBGLFilterSmoothing() {

		super(false);

		verticalSmoothing = new JBGLFilterSmoothingOneSide();
		horizontalSmoothing = new JBGLFilterSmoothingOneSide();

		bicubicResizeSkinMask = new JBGLFilterSmoothingResizeSkinMask();

		// 입/출력 초기화.
		resizeInputOutput = new JBGLImageFrameBufferInputOutput();
		noresizeInputOutput = new JBGLImageFrameBufferInputOutput();

		setSmoothingSpacing(4.0f);
		// setSmoothingDistance forwards the value to both passes, so it has to run after they are
		// created above.
		setSmoothingDistance(7.0f);
		setResizeStandardLength(699);

		initProgram();

	}

	@Override
	public void destroy() {

		// The cached resize buffers are created managed, so they are destroyed explicitly here
		// before the holders are cleared.
		if (resizeInputBuffer != null) {
			resizeInputBuffer.destroy();
			resizeInputBuffer = null;
		}

		if (resizeOutputBuffer != null) {
			resizeOutputBuffer.destroy();
			resizeOutputBuffer = null;
		}

		resizeInputOutput.destroyBuffers();
		resizeInputOutput.releaseBuffers();

		noresizeInputOutput.destroyBuffers();
		noresizeInputOutput.releaseBuffers();

		super.destroy();

	}

	@Override
	public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(final JBGLImageFrameBufferInputOutput inputOutputBuffer, final boolean destroyAfter) {

		// GL 쓰레드에서 만든 결과를 반환하기 위해 Atomic 처리 함.
		final AtomicReference<JBGLImageFrameBufferInputOutput> inputOutput = new AtomicReference<JBGLImageFrameBufferInputOutput>();

		JBGLManager.getManager().runSyncOnGLThread(new Runnable() {

			@Override
			public void run() {

				// 외부 원본 inputBuffer 는 처리 중 해제되지 않도록 managed 상태로 유지함.
				JBGLImageFrameBuffer inputBuffer = inputOutputBuffer.inputBuffer;
				// The previous flag is saved so it can be restored once the mask pass has
				// finished.
				boolean isManaged = inputBuffer.isManaged();
				inputBuffer.setManaged(true);

				// Parent Process Binding Context
				JBGLManager.getManager().bindContext();

				// The base filter program runs first; the holder it returns is the one finally
				// returned to the caller.
				inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

				JBGLImageFrameBufferInputOutput smoothingProcessedInputOutput;

				// resize 여부를 판단.
				if (useResizeInputOutputBufferWithSize(inputOutputBuffer.inputBuffer.size) == true) {

					inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

					// Picks a working size whose longer side equals resizeStandardLength, for
					// example 1398x1000 becomes 699x500, reusing the cached buffers when that size
					// is unchanged.
					setResizeInputOutputBufferWithSize(inputOutput.get().inputBuffer.size);

					// Active Texture 설정
					GLES20.glUseProgram(programId);

					// TextureIndex 2 : inputBuffer
					resizeInputOutput.inputBuffer.activateFrameBuffer();

					// The base result's texture is bound on unit 2 only if another texture is
					// bound there; the quad drawn next into the resize input framebuffer scales
					// the image down to the working size.
					GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

					// 현재 바인딩된 Texture 값을 가져온다.
					IntBuffer intBuffer = IntBuffer.allocate(1);
					GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, intBuffer);

					if (intBuffer.get() != inputOutput.get().inputBuffer.getTextureId()) {
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputOutput.get().inputBuffer.getTextureId());
					}

					GLES20.glUniform1i(filterTextureUniform, 2);

					GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, JBGLFilter.defaultPositionVerticesBuffer);
					GLES20.glEnableVertexAttribArray(filterPositionAttribute);

					GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates());
					GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);

					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

					smoothingProcessedInputOutput = resizeInputOutput;

				}
				else {

					noresizeInputOutput.inputBuffer = inputOutput.get().inputBuffer;
					noresizeInputOutput.outputBuffer = inputOutput.get().outputBuffer;
					noresizeInputOutput.swapBuffer = inputOutput.get().swapBuffer;

					smoothingProcessedInputOutput = noresizeInputOutput;

				}

				// With a resize, 1398x1000 becomes 699x500, so the ratio is 1 and the spacing 4;
				// an unresized 600x400 image gives ratio 699/600 ≈ 1.165 and spacing about 3.43,
				// so the spacing shrinks with smaller images.
				float ratio = getStandardBlurRatioWithSize(smoothingProcessedInputOutput.inputBuffer.size);

				float spacing = getSmoothingSpacing() / ratio;
				verticalSmoothing.setHeightSpacing(spacing);

				// Vertical Smoothing
				verticalSmoothing.processWithInputOutputBuffer(smoothingProcessedInputOutput, false);

				// process 이후 입/출력 버퍼를 교체함.
				smoothingProcessedInputOutput.swapBuffers();

				// Horizontal Smoothing
				horizontalSmoothing.setWidthSpacing(spacing);
				horizontalSmoothing.processWithInputOutputBuffer(smoothingProcessedInputOutput, false);

				// process 이후 입/출력 버퍼를 교체함.
				smoothingProcessedInputOutput.swapBuffers();

				// Resize Bicubic Skin Mask
				bicubicResizeSkinMask.setOriginalBuffer(inputBuffer);
				bicubicResizeSkinMask.setOpacity(getOpacity());

				// After the second swap the smoothed image sits in inputBuffer; it replaces the
				// base result's input so the mask filter reads it, while the original reaches the
				// mask through setOriginalBuffer.
				inputOutput.get().inputBuffer = smoothingProcessedInputOutput.inputBuffer;

				inputOutput.set(bicubicResizeSkinMask.processWithInputOutputBuffer(inputOutput.get(), false));

				// 관리되지 않는 중간 inputBuffer 는 해제함.
				if (inputOutput.get().inputBuffer.isManaged() == false) {
					inputOutput.get().inputBuffer.destroy();
				}

				// 결과에는 외부 inputBuffer 를 다시 배치하고 managed 상태를 되돌린다.
				inputOutput.get().inputBuffer = inputBuffer;
				inputBuffer.setManaged(isManaged);

				// Release Sub Process Buffers
				if (noresizeInputOutput != null) {
					// The no-resize holder only carries references copied from the base result, so
					// releaseBuffers is called on it here, not destroyBuffers.
					noresizeInputOutput.releaseBuffers();
				}

				// Parent Process Unbinding Context
				JBGLManager.getManager().unbindContext();

			}

		});

		// Destroying happens after the synchronous GL block has returned.
		if (destroyAfter) {
			destroy();
		}

		return inputOutput.get();

	}

	@Override
	public boolean useSwapBuffer() {

		return true;
	}

	/**
	 * Working-size buffers reused across calls and replaced only when the working size changes.
	 */
	private JBGLImageFrameBuffer resizeInputBuffer;
	private JBGLImageFrameBuffer resizeOutputBuffer;
	private JBGLImageFrameBufferInputOutput resizeInputOutput;
	/**
	 * Borrows the base result's buffers when no resize is needed.
	 */
	private JBGLImageFrameBufferInputOutput noresizeInputOutput;

	/**
	 * Base spacing in working-size pixels; it is divided by the size ratio before reaching the
	 * passes.
	 */
	private float smoothingSpacing;
	public float getSmoothingSpacing() {
		return smoothingSpacing;
	}
	public void setSmoothingSpacing(float smoothingSpacing) {
		this.smoothingSpacing = smoothingSpacing;
	}

	private float smoothingDistance;
	public float getSmoothingDistance() {
		return smoothingDistance;
	}
	public void setSmoothingDistance(float smoothingDistance) {
		this.smoothingDistance = smoothingDistance;
		verticalSmoothing.setDistanceNormalizationFactor(smoothingDistance);
		horizontalSmoothing.setDistanceNormalizationFactor(smoothingDistance);
	}

	/**
	 * Longest side, in pixels, that smoothing works at; larger images are scaled down to it.
	 */
	private float resizeStandardLength;
	public float getResizeStandardLength() {
		return resizeStandardLength;
	}
	public void setResizeStandardLength(float simpleResizeStandardLength) {
		this.resizeStandardLength = simpleResizeStandardLength;
	}

	/**
	 * Smoothing 처리 기준 사이즈를 반환하기 위한 함수.
	 */
	public float getStandardBlurRatioWithSize(JBSize<Integer> size) {

		// Uses the longer side; a square image takes the height branch, so 1000x1000 gives
		// 699/1000 = 0.699.
		if (size.width > size.height) {
			return resizeStandardLength / size.width;
		}

		return resizeStandardLength / size.height;

	}

	/**
	 * Smoothing Resize 적용 여부.
	 */
	public boolean useResizeInputOutputBufferWithSize(JBSize<Integer> size) {

		// Resizes only when the longer side is strictly greater, so 699x500 keeps its size while
		// 700x500 is resized.
		if (size.width > size.height) {
			return size.width > resizeStandardLength ? true : false;
		}

		return size.height > resizeStandardLength ? true : false;

	}

	public void setResizeInputOutputBufferWithSize(JBSize<Integer> size) {

		JBSize<Integer> resizeSize = new JBSize<Integer>(size);

		if (size.width > size.height) {
			resizeSize.width = (int) resizeStandardLength;
			// The shorter side is scaled in proportion and floored, for example 1000x700 gives 699
			// x floor(489.3) = 699x489.
			resizeSize.height = (int) Math.floor(resizeStandardLength * size.height / size.width);
		}
		else {
			resizeSize.height = (int) resizeStandardLength;
			resizeSize.width = (int) Math.floor(resizeStandardLength * size.width / size.height);
		}

		// Buffers are reallocated only on first use or when the working size changes.
		if (resizeInputBuffer == null || resizeSize.equals(resizeInputBuffer.size) == false) {

			if (resizeInputBuffer != null) {
				resizeInputBuffer.destroy();
			}

			if (resizeOutputBuffer != null) {
				resizeOutputBuffer.destroy();
			}

			resizeInputOutput.destroyBuffers();
			resizeInputOutput.releaseBuffers();

			resizeInputBuffer = new JBGLImageFrameBuffer(resizeSize);
			resizeOutputBuffer = new JBGLImageFrameBuffer(resizeSize);

			resizeInputBuffer.setTag("setResizeInputOutputBufferWithSize");
			resizeOutputBuffer.setTag("setResizeInputOutputBufferWithSize");

			// Managed, so the intermediate-buffer destroy in processWithInputOutputBuffer leaves
			// them in place for reuse.
			resizeInputBuffer.setManaged(true);
			resizeOutputBuffer.setManaged(true);

		}

		resizeInputOutput.inputBuffer = resizeInputBuffer;
		resizeInputOutput.outputBuffer = resizeOutputBuffer;

	}

}
