/*
 * Picks an EGL frame-buffer configuration and supplies context attributes for a requested OpenGL
 * ES version. chooseConfig builds an attribute spec from the version, asks EGL for up to 32
 * matches, and then scans them for exact 8-bit RGB with at least 8 alpha bits and 16 depth bits.
 * GLESVersion supplies the context attribute list for the chosen version.
 */
package com.privodex.gl.model;

import android.opengl.EGL14;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class GLConfig {

    public static class ConfigChooser {

        /**
         * When no candidate passes the scan, the first EGL match is returned. If EGL reports zero
         * matches, that slot was never filled and null is returned.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, GLESVersion glesVersion) {

            EGLConfig[] configs = new EGLConfig[32];
            int[] configCount = new int[1];

            // A false return from eglChooseConfig becomes a RuntimeException. Only the first
            // configCount entries of configs are meaningful after the call.
            if (!egl.eglChooseConfig(display, getConfigSpec(glesVersion), configs, 32, configCount)) {
                throw new RuntimeException("eglChooseConfig");
            } else {

                for (int i = 0, config_size = configCount[0]; i < config_size; i++) {

                    EGLConfig config = configs[i];

                    int redSize = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
                    int greenSize = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
                    int blueSize = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
                    int alphaSize = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
                    int depthSize = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
                    int stencilSize = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);

                    // EGL may return configs with more bits than requested, so this re-checks red,
                    // green and blue for exactly 8 bits, rejecting, for example, a
                    // 10-bit-per-channel config.
                    if ((redSize == 8) &&
                            (greenSize == 8) &&
                            (blueSize == 8) &&
                            (alphaSize >= 8) &&
                            (depthSize >= 16) &&
                            (stencilSize >= 0)
                            ) {

                        return config;
                    }
                }

                return configs[0];
            }
        }

        /**
         * Builds a flat list of key/value pairs terminated by EGL_NONE. Both OpenGLES20 and
         * OpenGLES30 request the ES2 renderable bit, while OpenGLES11 adds no renderable-type
         * pair.
         */
        private int[] getConfigSpec(GLESVersion glesVersion) {

            List<Integer> list = new ArrayList<Integer>();

            if (glesVersion != GLESVersion.OpenGLES11) {
                list.add(EGL10.EGL_RENDERABLE_TYPE);
                list.add(EGL14.EGL_OPENGL_ES2_BIT);
            }

            list.add(EGL10.EGL_RED_SIZE);
            list.add(8);
            list.add(EGL10.EGL_GREEN_SIZE);
            list.add(8);
            list.add(EGL10.EGL_BLUE_SIZE);
            list.add(8);
            list.add(EGL10.EGL_ALPHA_SIZE);
            list.add(8);
            list.add(EGL10.EGL_DEPTH_SIZE);
            list.add(16);
            list.add(EGL10.EGL_NONE);

            int[] spec = new int[list.size()];
            for (int i=0; i<list.size(); i++) {
                spec[i] = list.get(i);
            }

            return spec;
        }

        /**
         * The boolean result of eglGetConfigAttrib is ignored, so a failed query reads as 0.
         */
        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attributeName) {

            int[] value = new int[1];
            egl.eglGetConfigAttrib(display, config, attributeName, value);
            return value[0];
        }
    }

    /**
     * Each version returns a fresh EGL_NONE-terminated key/value array for context creation.
     * OpenGLES11 returns null instead of an array.
     */
    public enum GLESVersion {
        OpenGLES11 {
            @Override
            public float asVersionFloat() { return 1.1f; }
            @Override
            public int[] getContextAttributes() {
                return null;
            }
        },
        OpenGLES20 {
            @Override
            public int[] getContextAttributes() {
                return new int[] {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL10.EGL_NONE
                };
            }

            @Override
            public float asVersionFloat() { return 2.0f; }
        },
        OpenGLES30 {
            @Override
            public int[] getContextAttributes() {
                return new int[] {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                        EGL10.EGL_NONE
                };
            }
            @Override
            public float asVersionFloat() { return 3.0f; }
        };

        public abstract float asVersionFloat();
        public abstract int[] getContextAttributes();
    }
}
