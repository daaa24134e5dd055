package com.privodex.zlegacy.glio.util;

/**
 * Settings the GL camera engine is registered with.
 */
public class GLIOConfig {

    public enum GLESVersion {
        OpenGLES20(2),
        OpenGLES30(3);

        private final int clientVersion;

        GLESVersion(int clientVersion) {
            this.clientVersion = clientVersion;
        }

        /**
         * Value for EGL_CONTEXT_CLIENT_VERSION.
         */
        public int getClientVersion() {
            return clientVersion;
        }
    }
}
