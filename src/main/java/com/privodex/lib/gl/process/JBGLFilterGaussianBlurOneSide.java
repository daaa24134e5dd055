/*
 * Blurs an image along one direction with a Gaussian kernel, generating the vertex and fragment
 * shader source from the radius and sigma. Adjacent kernel taps are merged in pairs so that one
 * linearly filtered texture read covers two texels. Up to seven offset pairs are passed as
 * varyings, and any remaining pairs are read in the fragment shader. The direction and step come
 * from widthSpacing and heightSpacing, which are turned into texture-coordinate steps from the
 * input size each time a frame is rendered; a zero spacing on one axis gives a purely horizontal
 * or purely vertical pass.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;

import java.nio.FloatBuffer;

public class JBGLFilterGaussianBlurOneSide extends JBGLFilter {
	
	private static final String TAG = "GaussianBlurOneSide";
	
	
	public JBGLFilterGaussianBlurOneSide() {
		// Passing false stops the parent from building its default program; initProgram is queued
		// here instead, so the generated shaders are the ones that get compiled.
		super(false);
		initProgram();
	}
	
	public JBGLFilterGaussianBlurOneSide(int blurRadius, float blurSigma) {
		// The fields are assigned before initProgram is queued, so shader generation reads these
		// values instead of the field defaults.
		super(false);
		this.blurRadius = blurRadius;
		this.blurSigma = blurSigma;
		initProgram();
	}
	
	private int blurRadius = 4;
	private float blurSigma = 2.0f;
	
	protected int texelWidthUniform = -1;
	protected int texelHeightUniform = -1;
	protected float widthSpacing = 0.0f;
	protected float heightSpacing = 0.0f;
	
	protected float texelWidth;
	protected float texelHeight;
	
	
	public float getHeightSpacing() {
		return heightSpacing;
	}

	public float getWidthSpacing() {
		return widthSpacing;
	}

	public static String gaussianOneSideVertexShaderString(int blurRadius, float blurSigma) {
		// A radius below 1 falls back to the parent's pass-through shaders; the fragment generator
		// applies the same test, so the two shaders stay matched.
		if (blurRadius < 1) {
			return DEFAULT_VERTEX_SHADER;
		}
		
		// Calculate blur values
        double[] standardGaussianWeights = new double[blurRadius+2];
        double sumOfWeights = 0.0;
        // Computes weights for distances 0 to radius. Each side weight counts twice in the sum
        // because it is sampled on both sides, so after normalising, the center plus both sides
        // totals 1. The extra slot at index radius+1 stays 0.0: with radius 3 the second pair
        // reads indices 3 and 4, so that pair carries only index 3's weight.
        for (int i = 0; i < blurRadius+1; i++)
        {
        	standardGaussianWeights[i] = (1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(blurSigma, 2.0))) * Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(blurSigma, 2.0)));
            
            if (i == 0) {
                sumOfWeights += standardGaussianWeights[i];
            } else {
                sumOfWeights += 2.0 * standardGaussianWeights[i];
            }
        }
        
        for (int i = 0; i < blurRadius+1; i++)
        {
            standardGaussianWeights[i] = standardGaussianWeights[i] / sumOfWeights;
        }
        
        // From these weights we calculate the offsets to read interpolated values from
        int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);

        double offset;
        double optimizedGaussianWeight;
        
        double[] optimizedOffsets = new double[numberOfOptimizedOffsets];
        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++)
        {
            offset = (double)(currentOptimizedOffset * 2) + 1.0;
            optimizedGaussianWeight = standardGaussianWeights[(currentOptimizedOffset * 2) + 1] + standardGaussianWeights[(currentOptimizedOffset * 2) + 2];
            // This is the position between texels 2k+1 and 2k+2, weighted by their two weights, so
            // a linear fetch there returns their weighted blend; for k=0 with equal weights the
            // offset is 1.5.
            optimizedOffsets[currentOptimizedOffset] = ((offset * standardGaussianWeights[(currentOptimizedOffset * 2) + 1]) + ((offset + 1.0) * standardGaussianWeights[(currentOptimizedOffset * 2) + 2])) / optimizedGaussianWeight;
        }
        
        String shaderString;

        shaderString = 
        				   "attribute vec4 position;\n"
                         + "attribute vec4 inputTextureCoordinateIn;\n"
                         + "\n"
                         + "uniform float texelWidth;\n"
                         + "uniform float texelHeight;\n"
                         + "\n"
                         + "varying vec2 blurCoordinates[" + String.valueOf(1 + (numberOfOptimizedOffsets * 2)) + "]" + ";\n"
                         + "\n"
                         + "void main()\n"
                         + "{\n"
                         + 	   "    gl_Position = position;\n"
                         + 	   "    \n"
                         + 	   "    vec2 singleStepOffset = vec2(texelWidth, texelHeight);\n"
                         + 	   "blurCoordinates[0] = inputTextureCoordinateIn.xy;\n";
        
        // Index 0 holds the center coordinate, and each offset fills the forward and backward pair
        // at 2k+1 and 2k+2, which are the indices the fragment shader samples.
        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
        	shaderString += "blurCoordinates[" + String.valueOf(1 + (currentOptimizedOffset * 2)) + "]" + " = "
					    	   	+ "inputTextureCoordinateIn.xy + singleStepOffset * " + optimizedOffsets[currentOptimizedOffset] + ";\n"
					       + "blurCoordinates[" + String.valueOf(2 + (currentOptimizedOffset * 2)) + "]" + " = "
					        	+  "inputTextureCoordinateIn.xy - singleStepOffset * " + optimizedOffsets[currentOptimizedOffset] + ";\n";
        }
        
        // Footer
        shaderString += "}\n";
		
		return shaderString;
	}
	
	@Override
    protected String vertexShaderString() {
		return gaussianOneSideVertexShaderString(blurRadius, blurSigma);
    }
	
	
	/**
	 * Recomputes the same normalised weights and offset count as the vertex generator; the two
	 * must stay identical, or the sample indices and weights will not line up.
	 */
	public static String gaussianOneSideFragmentShaderString(int blurRadius, float blurSigma) {
		if (blurRadius < 1) {
			return DEFAULT_FRAGMENT_SHADER;
		}
		
		// Calculate blur values
        double[] standardGaussianWeights = new double[blurRadius+2];
        double sumOfWeights = 0.0;
        for (int i = 0; i < blurRadius+1; i++)
        {
        	standardGaussianWeights[i] = (1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(blurSigma, 2.0))) * Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(blurSigma, 2.0)));
            
            if (i == 0) {
                sumOfWeights += standardGaussianWeights[i];
            } else {
                sumOfWeights += 2.0 * standardGaussianWeights[i];
            }
        }
        
        for (int i = 0; i < blurRadius+1; i++)
        {
            standardGaussianWeights[i] = standardGaussianWeights[i] / sumOfWeights;
        }
        
        // From these weights we calculate the offsets to read interpolated values from
        int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);
        // This count is uncapped; when it exceeds seven, the remaining pairs are read in the
        // fragment shader relative to the center coordinate. For example, radius 20 gives 10
        // pairs: 7 through varyings and 3 computed here.
        int trueNumberOfOptimizedOffsets = blurRadius / 2 + (blurRadius % 2);
        
        double optimizedGaussianWeight;
        
        String shaderString;
        
        shaderString = "uniform sampler2D inputTexture;\n"
		                 + "uniform highp float texelWidth;\n"
		                 + "uniform highp float texelHeight;\n"
		                 + "\n"
		                 + "varying highp vec2 blurCoordinates[" + String.valueOf(1 + (numberOfOptimizedOffsets * 2)) + "]" + ";\n"
		                 + "\n"
		                 + "void main()\n"
		                 + "{\n"
		                 + "    lowp vec4 sum = vec4(0.0);\n";
        			 // The center sample takes weight 0 on its own.
        			 shaderString += "sum += texture2D(inputTexture, blurCoordinates[0]) * " + standardGaussianWeights[0] + ";\n";
        			 
        for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++)
        {
            // Each merged sample carries the sum of its two tap weights, applied to both the
            // forward and the backward read.
            optimizedGaussianWeight = standardGaussianWeights[(currentBlurCoordinateIndex * 2) + 1] + standardGaussianWeights[(currentBlurCoordinateIndex * 2) + 2];
            shaderString += "sum += texture2D(inputTexture, blurCoordinates[" + String.valueOf(1 + (currentBlurCoordinateIndex * 2)) + "]) * " + optimizedGaussianWeight + ";\n"
            	+ 	"sum += texture2D(inputTexture, blurCoordinates[" + String.valueOf(2 + (currentBlurCoordinateIndex * 2)) + "]) * " + optimizedGaussianWeight + ";\n";
        }
        
        // If the number of required samples exceeds the amount we can pass in via varyings, we have to do dependent texture reads in the fragment shader
        if (trueNumberOfOptimizedOffsets > numberOfOptimizedOffsets)
        {
            shaderString += "highp vec2 singleStepOffset = vec2(texelWidth, texelHeight);\n";

            for (int currentOverlowTextureRead = numberOfOptimizedOffsets; currentOverlowTextureRead < trueNumberOfOptimizedOffsets; currentOverlowTextureRead++)
            {
                
                double firstExtraOffsetWeight;
                double secondExtraOffsetWeight;
                
                firstExtraOffsetWeight = standardGaussianWeights[(currentOverlowTextureRead * 2) + 1];
                secondExtraOffsetWeight = standardGaussianWeights[(currentOverlowTextureRead * 2) + 2];
                
                double totalWeight = firstExtraOffsetWeight + secondExtraOffsetWeight;
                // Uses the same weighted-offset formula as the vertex generator, measured in texel
                // steps from the center coordinate.
                double weightedOffset = (((currentOverlowTextureRead * 2) + 1.0) * firstExtraOffsetWeight + (((double)currentOverlowTextureRead * 2) + 2.0) * secondExtraOffsetWeight) / totalWeight;
                
                shaderString += "sum += texture2D(inputTexture, blurCoordinates[0] + singleStepOffset * " + weightedOffset + ") * " + totalWeight + ";\n"
                	   	+ 	"sum += texture2D(inputTexture, blurCoordinates[0] - singleStepOffset * " + weightedOffset + ") * " + totalWeight + ";\n";
            }
        }
        
        // Footer
        shaderString += "gl_FragColor = sum;\n"
        	+ 	"}\n";
        
		return shaderString;
	}
	
	@Override
    protected String fragmentShaderString() {
		return gaussianOneSideFragmentShaderString(blurRadius, blurSigma);
    }
	
	@Override
    protected void initAttributes() {
		// Locations are looked up only while they are still -1, because this method runs once at
		// program setup and again before every render.
		if (texelWidthUniform == -1) {
			texelWidthUniform = GLES20.glGetUniformLocation(programId, "texelWidth");
		}
		
		if (texelHeightUniform == -1) {
			texelHeightUniform = GLES20.glGetUniformLocation(programId, "texelHeight");
		}
    }
	
	@Override
	public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer input, JBGLImageFrameBuffer output, FloatBuffer positionVertices) {
        // Spacing is in pixels, so dividing by the input size gives a texture-coordinate step:
        // widthSpacing 1 and heightSpacing 0 on a 640-pixel-wide input gives 1/640 horizontally
        // and no vertical step. With both left at 0, every read lands on the center, and since the
        // weights sum to 1 the input passes through essentially unchanged.
        texelWidth = widthSpacing / input.size.width;
        texelHeight = heightSpacing / input.size.height;
        
        GLES20.glUniform1f(texelWidthUniform, texelWidth);
        GLES20.glUniform1f(texelHeightUniform, texelHeight);
	}
	
	
	/************************* Setter & Getter *************************/
			
	public void setHeightSpacing(float newValue) {
		// The new value takes effect on the next render, when the texel steps are recomputed.
		heightSpacing = newValue;
	}

	public void setWidthSpacing(float newValue) {
		widthSpacing = newValue;
	}


}
