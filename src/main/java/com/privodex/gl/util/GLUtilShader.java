package com.privodex.gl.util;

import android.opengl.GLES20;

import com.privodex.lang.Log;

/**
 * GLUtilShader
 *
 * Compiles and links the shader programs of filters and renders on the current context.
 */
public class GLUtilShader {

    private static final String TAG = "GLUtilShader";

    /**
     * Returns the linked program id, or 0 when a shader does not compile or the program does not
     * link (the GL log is written out).
     */
    public static int loadProgram(String vertexText, String fragmentText) {

        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexText);
        if (vertexShader == 0) {
            return 0;
        }

        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentText);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);

        int[] status = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);

        // The program keeps the shaders it needs.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(programId));
            GLES20.glDeleteProgram(programId);
            return 0;
        }

        return programId;
    }

    public static int loadShader(int type, String text) {

        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, text);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);

        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader) + "\n" + text);
            GLES20.glDeleteShader(shader);
            return 0;
        }

        return shader;
    }

    /**
     * Rewrites for decoder output, whose frames are external (OES) textures.
     */
    public static class ExtUtil {

        public static final String EXTENSION_OES = "#extension GL_OES_EGL_image_external : require\n";

        /**
         * The fragment shader's inputTexture becomes a samplerExternalOES, with the extension
         * declared on the first line. Other samplers stay 2D textures.
         */
        public static String fragmentTextOESInputTexture(String fragmentText) {

            String text = fragmentText.replaceAll("uniform\\s+((lowp|mediump|highp)\\s+)?sampler2D\\s+inputTexture\\s*;",
                    "uniform samplerExternalOES inputTexture;");

            return EXTENSION_OES + text;
        }
    }
}
