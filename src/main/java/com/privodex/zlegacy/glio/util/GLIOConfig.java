package com.privodex.zlegacy.glio.util;

import com.privodex.gl.model.GLConfig;

/**
 * Settings the GL camera engine is registered with.
 */
public class GLIOConfig extends GLConfig {
}
