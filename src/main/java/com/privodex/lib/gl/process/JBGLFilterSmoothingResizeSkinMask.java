/*
 * Blends a smoothed image over the original pixel by pixel, with a weight taken from the original
 * colour's hue and value, and upsamples the smoothed image bicubically when it is smaller than the
 * output. The caller sets the original buffer and opacity, then processes with the smoothed image
 * as input. The output takes the original's size. At draw time the filter uploads the input size
 * and a resizable flag and binds the original texture on unit 3, using uniform locations looked up
 * on the GL thread when the program is initialised.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class JBGLFilterSmoothingResizeSkinMask extends JBGLFilter {
	
	/**
	 * rgb2hv returns a colour's hue in the 0 to 1 range and its value, the largest channel. Pixels
	 * keep their original colour in three cases: value at or below 0.2, hue strictly between 0.17
	 * and 0.88, or zero opacity. All other pixels mix toward the smoothed colour by opacity times
	 * hv2opacity. For example, value 0.25 with hue 0.1 gives weight 0.5, and value 0.5 with hue
	 * 0.895 gives 0.015 / 0.03 = 0.5.
	 */
	public static final String SMOOTHING_SKIN_MASK_FRAGMENT_SHADER = " varying highp vec2 inputTextureCoordinate;\n"
	      +" varying highp vec2 inputTextureCoordinateBicubic;\n"
	      +" varying highp vec2 textureScale;\n"
	      +" \n"
	      +" uniform sampler2D inputTexture;\n"
	      +" uniform sampler2D originalTexture;\n"
	      +" uniform highp float opacity;\n"
	      +" uniform lowp int resizable;\n"
	      +" \n"
	      +" lowp vec2 rgb2hv(lowp vec3 c)\n"
	      +" {\n" 
	      +"     lowp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n"
	      +"     highp vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n"
	      +"     highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n"
	      +"     \n"
	      +"     highp float d = q.x - min(q.w, q.y);\n"
	      +"     highp float e = 1.0e-10;\n"
	      +"     lowp vec2 hv = vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);\n"
	      +"     \n"
	      +"     return hv;\n"
	      +" }\n"
	      +" \n"
	      +" lowp float hv2opacity(lowp vec2 hv){\n"
	      +"     if(hv.y < 0.2)\n"
	      +"         return 0.0;\n"
	      +"     else{\n"
	      +"         lowp float op = 1.0;\n"
	      +"         if(hv.y < 0.3)\n"
	      +"             op = (hv.y - 0.2) / 0.1;\n"
	      +"         \n"
	      +"         if(hv.x >= 0.91 || hv.x <= 0.17)\n"
	      +"             return op;\n"
	      +"         else if(hv.x >= 0.88)\n"
	      +"             return op * (hv.x - 0.88) / 0.03;\n"
	      +"         else if(hv.x <= 0.2)\n"
	      +"             return op * (0.2 - hv.x) / 0.03;\n"
	      +"         else\n"
	      +"             return 0.0;\n"
	      +"     }\n"
	      +" }\n"
	      +" \n"
	      +" lowp float rgb2opacity(lowp vec3 c){\n"
	      +"     lowp float length = length(c);\n"
	      +"     if(length < 0.2 || c.x < c.y || c.x < c.z)\n"
	      +"         return 0.0;\n"
	      +"     else {\n"
	      +"         if(length < 0.3)\n"
	      +"             return (0.3 - length) / 0.1;\n"
	      +"         else\n"
	      +"             return 1.0;\n"
	      +"     }\n"
	      +" }\n"
	      +" \n"
	      +" highp vec4 cubic(highp float x)\n"
	      +" {\n"
	      +"     highp float x2 = x * x;\n"
	      +"     highp float x3 = x2 * x;\n"
	      +"     highp vec4 w;\n"
	      +"     w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n"
	      +"     w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n"
	      +"     w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n"
	      +"     w.w =  x3;\n"
	      +"     \n"
	      +"     return w / 6.0;\n"
	      +" }\n"
	      +" \n"
	      +" void main()\n"
	      +" {\n"
	      +"     lowp vec4 inputColor = texture2D(originalTexture, inputTextureCoordinate);\n"
	      +"     lowp vec2 hv = rgb2hv(inputColor.rgb);\n"
	      +"     \n"
	      +"     if(hv.y <= 0.2 || (hv.x < 0.88 && hv.x > 0.17) || opacity == 0.0) {\n"
	      +"         gl_FragColor = inputColor;\n"
	      +"     }\n" 
	      +"     else {\n"
	      +"         lowp float op = opacity * hv2opacity(hv);\n"
	      +"         if(resizable != 0) {\n"
	      +"             highp float fx = fract(inputTextureCoordinateBicubic.x);\n"
	      +"             highp float fy = fract(inputTextureCoordinateBicubic.y);\n"
	      +"             highp vec2 inputTextureCoord = vec2(inputTextureCoordinateBicubic.x - fx,\n"
	      +"                                                 inputTextureCoordinateBicubic.y - fy);\n"
	      +"             \n"
	      +"             highp vec4 xcubic = cubic(fx);\n"
	      +"             highp vec4 ycubic = cubic(fy);\n"
	      +"             \n"
	      +"             highp vec4 c = vec4(inputTextureCoord.x - 0.5,\n"
	      +"                                 inputTextureCoord.x + 1.5,\n"
	      +"                                 inputTextureCoord.y - 0.5,\n"
	      +"                                 inputTextureCoord.y + 1.5);\n"
	      +"             \n"
	      +"             highp vec4 s = vec4(xcubic.x + xcubic.y,\n"
	      +"                                 xcubic.z + xcubic.w,\n"
	      +"                                 ycubic.x + ycubic.y,\n"
	      +"                                 ycubic.z + ycubic.w);\n"
	      +"             \n"
	      +"             highp vec4 offset = c + vec4(xcubic.y,\n"
	      +"                                          xcubic.w,\n"
	      +"                                          ycubic.y,\n"
	      +"                                          ycubic.w) / s;\n"
	      +"             \n"
	      +"             highp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * textureScale);\n"
	      +"             highp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * textureScale);\n"
	      +"             highp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * textureScale);\n"
	      +"             highp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * textureScale);\n"
	      +"             \n"
	      +"             highp float sx = s.x / (s.x + s.y);\n"
	      +"             highp float sy = s.z / (s.z + s.w);\n"
	      +"             \n"
	      +"             lowp vec4 targetColor = mix(mix(sample3, sample2, sx),\n"
	      +"                                         mix(sample1, sample0, sx), sy);\n"
	      +"             gl_FragColor = mix(inputColor, targetColor, op);\n"
	      +"         }\n"
	      +"         else {\n"
	      +"             lowp vec4 targetColor = texture2D(inputTexture, inputTextureCoordinate);\n"
	      +"             gl_FragColor = mix(inputColor, targetColor, op);\n"
	      +"         }\n"
	      +"     }\n"
	      +" }\n";
  
  /**
   * The bicubic coordinate is in texels of the input texture, less half a texel; for example, 0.5
   * on a texture 699 wide is 349. textureScale maps texel positions back to the 0 to 1 range.
   */
  public static final String SMOOTHING_SKIN_MASK_VERTEX_SHADER = " attribute vec4 position;\n" 
      +" attribute vec4 inputTextureCoordinateIn;\n"
      +" \n"
      +" uniform vec2 inputTextureSize;\n"
      +" varying vec2 inputTextureCoordinate;\n" 
      +" varying vec2 inputTextureCoordinateBicubic;\n" 
      +" varying vec2 textureScale;\n"
      +" \n"
      +" void main()\n"
      +" {\n"
      +"     gl_Position = position;\n"
      +"     \n"
      +"     textureScale = 1.0 / inputTextureSize;\n"
      +"     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n"  
      +"     inputTextureCoordinateBicubic = inputTextureCoordinateIn.xy * inputTextureSize - 0.5;\n"
      +" }\n"; 

	private static final String TAG = "ResizeSkinMask";
	
	/**
	 * The caller's original image: it is sampled as originalTexture and decides the output size,
	 * so it must be set before processing.
	 */
	private JBGLImageFrameBuffer originalBuffer;
	
	/**
	 * 1 when input and output sizes differ, which switches the fragment shader to its bicubic
	 * path.
	 */
	private int resizable = 0;
	/**
	 * Uniform locations filled in on the GL thread by initProgram and used at draw time.
	 */
	protected int inputTextureSizeUniform;
	protected int originalTextureUniform;
	protected int resizableUniform;
	
	@Override
	protected String fragmentShaderString() {
	
	  return SMOOTHING_SKIN_MASK_FRAGMENT_SHADER;
	}
	
	public JBGLImageFrameBuffer getOriginalBuffer() {
	
	  return originalBuffer;
	}
	
	@Override
	protected void initProgram() {
	
	  super.initProgram();
	  
	  // The lookups below need programId and run on the GL thread after the base setup call, with
	  // the context bound around them.
	  JBGLManager.getManager().runAsyncOnGLThread(new Runnable() {
	    
	    @Override
	    public void run() {
	    
	      // Parent Process Binding Context
	      JBGLManager.getManager().bindContext();
	      
	      inputTextureSizeUniform = GLES20.glGetUniformLocation(programId, "inputTextureSize");
	      originalTextureUniform = GLES20.glGetUniformLocation(programId, "originalTexture");
	      resizableUniform = GLES20.glGetUniformLocation(programId, "resizable");
	      
	      JBGLManager.getManager().unbindContext();
	      
	    }
	    
	  });
	  
	}
	
	@Override
	public JBSize<Integer> outputBufferSizeWithInputBufferSize(JBSize<Integer> inputBufferSize) {
	
	  // The output takes the original's size unless that is zero, so a 699x500 smoothed input with
	  // a 1398x1000 original gives a 1398x1000 output.
	  return !originalBuffer.size.equals(JBSize.getIntZeroSize()) ? originalBuffer.size : inputBufferSize;
	}
	
	@Override
	public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer renderOptionsBuffer) {
	
	  // The vertex shader turns this into texel positions, less half a texel, for the bicubic path
	  // and into textureScale for mapping back.
	  GLES20.glUniform2f(inputTextureSizeUniform, inputBuffer.size.width, inputBuffer.size.height);
	  
	  // In the bicubic path, cubic(x) gives four B-spline weights that always sum to 1. These are
	  // paired into two bilinear fetches per axis, whose offsets make linear filtering apply the
	  // pair's weights. For example, at fx = 0 the weights are 1, 4, 1 and 0 over 6. So s.x = 5/6,
	  // the first fetch lands 0.3 texel past the base texel, and sx = 5/6.
	  resizable = inputBuffer.size.equals(outputBuffer.size) ? 0 : 1;
	  GLES20.glUniform1i(resizableUniform, resizable);
	  
	  // The original texture is bound on unit 3, only if another texture is bound there, and
	  // originalTexture is pointed at that unit.
	  GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
	  
	  IntBuffer intBuffer = IntBuffer.allocate(1);
	  GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, intBuffer);
	  
	  if (intBuffer.get() != originalBuffer.getTextureId()) {
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalBuffer.getTextureId());
	  }
	  
	  GLES20.glUniform1i(originalTextureUniform, 3);
	  
	}
	
	/**
	 * JBGLFilterSmoothing passes the caller's unsmoothed input here before each process call.
	 */
	public void setOriginalBuffer(JBGLImageFrameBuffer originalBuffer) {
	  this.originalBuffer = originalBuffer;
	}
	
	@Override
	protected String vertexShaderString() {
	
	  return SMOOTHING_SKIN_MASK_VERTEX_SHADER;
	}
}
