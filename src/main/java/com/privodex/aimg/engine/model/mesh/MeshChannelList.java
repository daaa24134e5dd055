package com.privodex.aimg.engine.model.mesh;

/**
 * Up to ten chroma channels; length tells how many are in use.
 */
public class MeshChannelList {
    public int length;
    public MeshChannel ch0 = new MeshChannel();
    public MeshChannel ch1 = new MeshChannel();
    public MeshChannel ch2 = new MeshChannel();
    public MeshChannel ch3 = new MeshChannel();
    public MeshChannel ch4 = new MeshChannel();
    public MeshChannel ch5 = new MeshChannel();
    public MeshChannel ch6 = new MeshChannel();
    public MeshChannel ch7 = new MeshChannel();
    public MeshChannel ch8 = new MeshChannel();
    public MeshChannel ch9 = new MeshChannel();
}
