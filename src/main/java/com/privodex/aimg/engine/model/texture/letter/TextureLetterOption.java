package com.privodex.aimg.engine.model.texture.letter;

/**
 * Options for letters drawn onto a texture (watermark placement).
 */
public class TextureLetterOption {

    // Corner of the texture the letters are aligned to.
    public enum Alignment {
        LEFT_DOWN,
        RIGHT_DOWN
    }

}
