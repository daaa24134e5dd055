/*
 * Pass-through filter that reuses the parent's default shaders but swaps in its own texture
 * coordinates to flip and rotate the image, and picks the output frame buffer size. The flip and
 * orientation setters rebuild the coordinate buffer that textureCoordinates hands to the parent's
 * render step. The output size is either the one set explicitly or the input size, with width and
 * height swapped for landscape orientations.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;

public class JBGLFilterFlipRotateResize extends JBGLFilter {
	
	private static String TAG = JBGLFilterFlipRotateResize.class.getSimpleName();
	
	/************************* Variables ***************************/
	
	private JBSize<Integer> outputSize = new JBSize<Integer>();
	
	private JBFlip outputFlip = JBFlip.NONE;
	private JBOrientation outputOrientation = JBOrientation.DEGREE_NONE;
	
	
	/************************* Setter & Getter *************************/
	
	@Override
	public JBSize<Integer> outputBufferSizeWithInputBufferSize(JBSize<Integer> inputSize) {
		JBSize<Integer> fixedInputSize = inputSize;
		JBSize<Integer> resultSize;
		
		// With no size set, a landscape orientation swaps the dimensions, so a 1920x1080 input
		// yields 1080x1920; a size that was set is returned as is, whatever the input or
		// orientation.
		if (outputSize.isEmpty()) {
			if (outputOrientation.isLandscape()) {
				fixedInputSize = new JBSize<Integer>(fixedInputSize.height, fixedInputSize.width);
			}
			resultSize = fixedInputSize;
			
		} else {
			resultSize = outputSize;
		}
		
		return resultSize;
	}
	
	
	/************************* Methods *************************/
	
	private FloatBuffer outputTextureCoordinatesBuffer = defaultTextureCoordinatesBuffer;
	
	public void refreshPositionBuffer() {
		// Built from both the current orientation and the current flip, so each setter combines
		// with the other's last value.
		outputTextureCoordinatesBuffer = JBGLAssist.getTextureCoordinatesForTransformMode(JBGLTransformMode.getTransformMode(outputOrientation, outputFlip));
	}
	
    public void setOutputFlip(JBFlip newValue){
    	outputFlip = newValue;
    	refreshPositionBuffer();
    }
    
    
	public void setOutputOrientation(JBOrientation newValue){
		outputOrientation = newValue;
		refreshPositionBuffer();
	}

	public void setOutputSize(JBSize<Integer> size) {
		this.outputSize.set(size);
	}
	
	@Override
	protected FloatBuffer textureCoordinates() {
		return outputTextureCoordinatesBuffer;
	}

}
