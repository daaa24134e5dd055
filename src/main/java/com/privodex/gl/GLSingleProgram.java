/*
 * Base for a single GL shader program. The constructor compiles and links it through runSync,
 * between the initProgramFront and initProgramBack hooks. process runs the front, main and back
 * option-map hooks against a target buffer with the context bound. Subclasses supply shader text
 * through vertexText and fragmentText and fill in the empty hooks. The default shaders place every
 * vertex at (1,1,1,1) and paint opaque white.
 */
package com.privodex.gl;

import android.opengl.GLES20;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtilShader;
import com.privodex.lang.OptionMap;

public class GLSingleProgram {

    public static final  String VERTEX =
        "\n" +
        "void main()\n" +
        "{\n" +
        "    gl_Position = vec4(1.0, 1.0, 1.0, 1.0);\n" +
        "}\n";

    public static final String FRAGMENT =
        "\n" +
        "void main()\n" +
        "{\n" +
        "    gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
        "}\n";

    GLContext mGLContext;
    protected int mProgramId;

    public GLSingleProgram(GLContext context) {

        mGLContext = context;
        // These overridable methods run from the constructor, so a subclass's overrides execute
        // before that subclass's own field initializers have run.
        mGLContext.runSync(() -> {
            initProgramFront();
            initProgram();
            initProgramBack();
        });

    }

    public void initProgramFront() {

    }

    public void initProgram() {
        mProgramId = GLUtilShader.loadProgram(vertexText(), fragmentText());
    }

    public void initProgramBack() {

    }

    // 프로그램 사용 (gl에서 직접 실행시 gl 컨텍스트 내부 사용)
    public void use() {
        GLES20.glUseProgram(mProgramId);
    }

    // 단일 실행 함수(front -> 옵션 적용 -> back), GL 기본 스레드면 바로 실행 아니면 동기 바인딩 실행
    public void process(OptionMap optionMap, GLBuffer targetBuffer) {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The target buffer is activated before any of the three hooks runs.
                targetBuffer.active();

                processOptionMapFront(optionMap, targetBuffer);
                processOptionMap(optionMap, targetBuffer);
                processOptionMapBack(optionMap, targetBuffer);
            }

        };


        // Either way, the hooks run with mGLContext bound.
        if (GLContext.runIsDefaultThread()) {
            mGLContext.bind();
            runnable.run();
        } else {
            mGLContext.bindingSync(runnable);
        }

    }

    public void processOptionMapFront(OptionMap optionMap, GLBuffer targetBuffer) {

    }

    public void processOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {

    }

    public void processOptionMapBack(OptionMap optionMap, GLBuffer targetBuffer) {

    }

    public void destroy() {
        // Deletion also goes through runSync, the same way the program was created.
        mGLContext.runSync(() -> GLES20.glDeleteProgram(mProgramId));
    }

    protected String vertexText() {
        return VERTEX;
    }

    protected String fragmentText() {
        return FRAGMENT;
    }

}
