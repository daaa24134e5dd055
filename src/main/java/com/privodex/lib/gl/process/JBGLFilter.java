package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.geometry.JBPoint;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one textured quad through a GL program. Subclasses change the pass by overriding the shader
 * strings, initAttributes, textureCoordinates and processAdditionalRenderOptionsBuffer.
 */
public class JBGLFilter extends JBGLProcess {
	
	private static String TAG = JBGLFilter.class.getSimpleName();
	
	public static final String DEFAULT_VERTEX_SHADER = " "
			+ "attribute vec4 position;\n"
			+ " attribute vec4 inputTextureCoordinateIn;\n "
			+ "\n"
			+ " varying vec2 inputTextureCoordinate;\n "
			+ "\n"
			+ " void main()\n "
			+ "{\n "
			+ 	"    gl_Position = position;\n "
			+ 	"    inputTextureCoordinate = inputTextureCoordinateIn.xy;\n "
			+ "}\n";

	public static final String DEFAULT_FRAGMENT_SHADER = " varying highp vec2 inputTextureCoordinate;\n"
			+ " \n"
			+ " uniform sampler2D inputTexture;\n"
			+ " \n"
			+ " void main()\n"
			+ " {\n"
			+ "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n"
			+ " }\n";

	/**
	 * Four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right)
	 * spanning clip space -1..1. The texture coordinates below follow the same order over 0..1, so
	 * corner i samples texel corner i.
	 */
	private static final float[] defaultPositionVertices = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
	private static final float[] defaultTextureCoordinates = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
	public static final FloatBuffer defaultPositionVerticesBuffer = JBGLAssist.getNativeByteBuffer(defaultPositionVertices);
	public static final FloatBuffer defaultTextureCoordinatesBuffer = JBGLAssist.getNativeByteBuffer(defaultTextureCoordinates);
	
	
	protected int filterPositionAttribute = -1;
	protected int filterTextureCoordinateAttribute = -1;
	protected int filterTextureUniform = -1;
	protected int opacityUniform = -1;

	protected int programId;
	
	
	// Constructor
	public JBGLFilter() {
		this(true);
	}
	
	/**
	 * Passing false lets a subclass assign its own fields first and then call initProgram itself.
	 * The shader strings come from overridable methods that may read those fields.
	 */
	public JBGLFilter(boolean initWithDefaultShader) {
		super();
		if (initWithDefaultShader) {
			initProgram();
		}
	}
	
	
	// Prepare program
	protected String vertexShaderString() {
		return DEFAULT_VERTEX_SHADER;
	}
	
	protected String fragmentShaderString() {
		return DEFAULT_FRAGMENT_SHADER;
	}
	
	protected void initAttributes() {}
	
	/**
	 * Queued asynchronously on the GL thread. programId and the locations keep their defaults
	 * until the task has run.
	 */
	protected void initProgram() {
    	JBGLManager.getManager().runAsyncOnGLThread(new Runnable() {
			@Override
			public void run() {
				JBGLManager.getManager().bindContext();
				
				programId = JBGLAssist.loadProgram(vertexShaderString(), fragmentShaderString());

                setOpacity(1);
                GLES20.glUseProgram(programId);
				
		        // Returns -1 when the program has no active "opacity" uniform, as with the default
		        // shaders. The render pass checks for this before setting it.
		        opacityUniform = GLES20.glGetUniformLocation(programId, "opacity");
				
			    filterPositionAttribute = GLES20.glGetAttribLocation(programId, "position");		    
				filterTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "inputTextureCoordinateIn");		    
				filterTextureUniform = GLES20.glGetUniformLocation(programId, "inputTexture"); // This does assume a name of "inputTexture" for the fragment shader
				
				initAttributes();
                JBGLManager.getManager().unbindContext();
			}
		});
    }
	
	
	
	// Render options
	protected FloatBuffer textureCoordinates() {
		return defaultTextureCoordinatesBuffer;
	}


    /**
     * 기본 렌더링 옵션 처리 메서드
     *
     * @param input - render 에 여용할 입력 버퍼 (input 텍스쳐)
     * @param output - render 결과가 저장될 출력 버퍼 (수신 프레임버퍼)
     * @param positionVertices - render 에 여용할 포지션 버퍼 (render 영역 좌표 저장)
     */
	public void processBasicRenderOptionsWithBuffer(JBGLImageFrameBuffer input, JBGLImageFrameBuffer output, FloatBuffer positionVertices) {
        // 출력 프레임버퍼를 활성화하고, 캐시 버퍼일 경우 화면을 지운다.
		output.activateFrameBuffer();
		// Only the cache buffer is cleared. Other outputs keep their contents under the drawn
		// quad.
		if (output == cacheBuffer)
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		// 텍스쳐 유닛 2 를 활성화 한다
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

        // 이전 활성화한 텍스쳐 ID 가 현재 설정할 텍스쳐 ID 와 다를 경우 다시 바인드 한다.
        IntBuffer bindTextureId = IntBuffer.allocate(1);
        // GL_TEXTURE_BINDING_2D reports the binding of the active unit. This query must therefore
        // come after glActiveTexture.
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, bindTextureId);
        if (bindTextureId.get(0) != input.getTextureId())
		    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, input.getTextureId());
		
        // 텍스쳐 유니폼을 현자 활성화한 텍스쳐로 설정한다.
		GLES20.glUniform1i(filterTextureUniform, 2);

        // 이미지 불투명도 설정 (사용하지 않을 경우 -1 값)
        if (opacityUniform >= 0) {
		    GLES20.glUniform1f(opacityUniform, getOpacity());	
        }

        // 정점 좌표와 텍스쳐 좌표를 설정한다.
        GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, positionVertices);
        GLES20.glEnableVertexAttribArray(filterPositionAttribute);
        GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates());
        GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);
	}

    /**
     * 추가 렌더링 옵션 처리 메서드
     *
     * @param input - render 에 여용할 입력 버퍼 (input 텍스쳐)
     * @param output - render 결과가 저장될 출력 버퍼 (수신 프레임버퍼)
     * @param positionVertices - render 에 여용할 포지션 버퍼 (render 영역 좌표 저장)
     */
	public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer input, JBGLImageFrameBuffer output, FloatBuffer positionVertices) {}

    @Override
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(final JBGLImageFrameBufferInputOutput inputOutputBuffer, boolean autoDestroy) {
        // Carries the result out of the Runnable, since captured locals must be final.
        final AtomicReference<JBGLImageFrameBufferInputOutput> inputOutput = new AtomicReference<JBGLImageFrameBufferInputOutput>();

        JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                JBGLManager.getManager().bindContext();
                // Resolved first, because every later step draws from its input and into its
                // output buffer.
                inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

                /* 프로그램 사용 */
                GLES20.glUseProgram(programId);

                // Attribute 초기화
                initAttributes();

                // 기본 렌더링 옵션 등록
                processBasicRenderOptionsWithBuffer(inputOutput.get().inputBuffer, inputOutput.get().outputBuffer, defaultPositionVerticesBuffer);

                // 추가 렌더링 옵션 등록
                processAdditionalRenderOptionsBuffer(inputOutput.get().inputBuffer, inputOutput.get().outputBuffer, defaultPositionVerticesBuffer);

                // 렌더링
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                // 리소스 클리닝
                GLES20.glDisableVertexAttribArray(filterPositionAttribute);
                GLES20.glDisableVertexAttribArray(filterTextureCoordinateAttribute);

                // Unbinds the texture on unit 2, which is still active. The next pass's binding
                // check then sees 0 and rebinds the input.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                // Context unbind
                JBGLManager.getManager().unbindContext();
            }
        });

        // Called only after runSyncOnGLThread has returned.
        if (autoDestroy) {
            destroy();
        }

        return inputOutput.get();
    }
	
	
	// For vertex & fragment shader
	protected void setInteger(int location, int intValue) {
		GLES20.glUniform1i(location, intValue);
	}
	
	protected void setFloat(int location, float floatValue) {
		GLES20.glUniform1f(location, floatValue);
	}
	
	/**
	 * Uploads a single vec2, so arrayValue needs at least 2 floats.
	 */
	protected void setFloatVec2(int location, float[] arrayValue) {
		GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
	}
	
	protected void setFloatVec3(int location, float[] arrayValue) {
		GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
	}

	protected void setFloatVec4(int location, float[] arrayValue) {
		GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
	}
	
	/**
	 * The count is the array length. The shader's float array must be declared at least that
	 * large.
	 */
	protected void setFloatArray(int location, float[] arrayValue) {
		GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
	}
	
	protected void setPoint(int location, JBPoint<Float> pointValue) {
		float[] vec = { pointValue.x, pointValue.y }; 
		GLES20.glUniform2fv(location, 1, vec, 0);
	}
	
	/**
	 * transpose is false, so the matrix must already be in column-major order.
	 */
	protected void setUniformMatrix3f(int location, float[] matrix) {
		GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
	}
	
	protected void setUniformMatrix4f(int location, float[] matrix) {
		GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
	}
	
}
