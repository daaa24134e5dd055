package com.privodex.aimg.engine.model.mesh;

/**
 * One chroma channel: its scale strength and the red, green and blue weights it moves.
 */
public class MeshChannel {
    public double strength = 1.0;
    public double red;
    public double green;
    public double blue;

    public static MeshChannel createMeshChannel(double strength, double red, double green, double blue) {
        MeshChannel channel = new MeshChannel();
        channel.strength = strength;
        channel.red = red;
        channel.green = green;
        channel.blue = blue;
        return channel;
    }
}
