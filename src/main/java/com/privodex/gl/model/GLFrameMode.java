package com.privodex.gl.model;

/**
 * How a clip sits on its glass background: FIT keeps the aspect inside the frame, FRAME keeps it
 * in the frame rect, FILL covers it. The int is the shader's frameMode uniform.
 */
public enum GLFrameMode {

    FIT(0),
    FRAME(1),
    FILL(2);

    int value;

    private GLFrameMode(int value) {

        this.value = value;
    }

    public int asInt() {

        return value;
    }
}
