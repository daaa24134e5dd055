/*
 * Holds chroma settings (strength, mask, size correction, an auto-correction flag, a
 * three-coefficient MeshConstant and a list of per-channel entries) and exposes them as primitives
 * and arrays. Factories fill in either explicit values, a fixed set of defaults, or values parsed
 * from a pipe-separated string, and all three share the same six-channel preset.
 */
package com.privodex.aimg.engine.model.mesh;

public class MeshChromaOption {

    public double strength = 0;

    public double mask = 0;

    public double sizeCorrection = 0;

    public boolean autoCorrection = false;

    /**
     * Factories overwrite this with the caller's object rather than copying it, so setConstant
     * later changes a MeshConstant that may be shared with other options.
     */
    public MeshConstant constant = new MeshConstant();

    public MeshChannelList channelList = new MeshChannelList();

    public MeshChromaOption() { }

    public static MeshChromaOption createMeshChromaOption(double strength,
                                                          double mask,
                                                          double sizeCorrection,
                                                          boolean autoCorrection,
                                                          MeshConstant constant) {

        MeshChromaOption option = new MeshChromaOption();
        option.strength = strength;
        option.mask = mask;
        option.sizeCorrection = sizeCorrection;
        option.autoCorrection = autoCorrection;
        option.constant = constant;

        // Six preset channels: the first value steps down by 0.005 from 1.025 to 1.0, and the
        // other three always sum to 0.5, moving through 0.5/0/0, 0.25/0.25/0, 0/0.5/0 and so on.
        option.channelList.length = 6;
        option.channelList.ch0 = MeshChannel.createMeshChannel(1.025, 0.5, 0.0, 0.0);
        option.channelList.ch1 = MeshChannel.createMeshChannel(1.02, 0.25, 0.25, 0.0);
        option.channelList.ch2 = MeshChannel.createMeshChannel(1.015, 0.0, 0.5, 0.0);
        option.channelList.ch3 = MeshChannel.createMeshChannel(1.01, 0.0, 0.25, 0.25);
        option.channelList.ch4 = MeshChannel.createMeshChannel(1.005, 0.0, 0.0, 0.5);
        option.channelList.ch5 = MeshChannel.createMeshChannel(1.0, 0.25, 0.0, 0.25);
        return option;
    }

    public static MeshChromaOption createMeshChromaOption(MeshConstant constant) {
        // Defaults are strength 1, mask 0.5, size correction 1 and auto-correction on.
        return createMeshChromaOption(1, 0.5, 1, true, constant);
    }

    /**
     * Expects at least six pipe-separated numbers in the order a|b|c|sizeCorrection|strength|mask;
     * "1|2|3|0.5|1|0.25" gives a=1, b=2, c=3, sizeCorrection 0.5, strength 1, mask 0.25, with
     * auto-correction off. Fewer fields throw ArrayIndexOutOfBoundsException and non-numbers throw
     * NumberFormatException.
     */
    public static MeshChromaOption createMeshChromaOption(String chromakey) {
        String[] seperated = chromakey.split("\\|");

        double A = Double.valueOf(seperated[0]);
        double B = Double.valueOf(seperated[1]);
        double C = Double.valueOf(seperated[2]);

        double sizeCorrection = Double.valueOf(seperated[3]);
        double strength = Double.valueOf(seperated[4]);
        double mask = Double.valueOf(seperated[5]);
        MeshConstant constant = new MeshConstant();
        constant.a = A;
        constant.b = B;
        constant.c = C;

        return createMeshChromaOption(strength, mask, sizeCorrection, false, constant);
    }

    public double getStrength() {
        return strength;
    }

    public double getMask() {
        return mask;
    }

    public double getSizeCorrection() {
        return sizeCorrection;
    }

    public boolean getAutoCorrection() {
        return autoCorrection;
    }

    public double[] getConstant() {
        return new double[] { constant.a, constant.b, constant.c };
    }

    public int getChannelListLength() {
        return channelList.length;
    }

    /**
     * Values come back in the order strength, red, green, blue, read from the MeshChannel fields
     * of those names.
     */
    public double[] getChannelValuesAt(int index) {
        MeshChannel channel = getChannelAt(channelList, index);
        return new double[] { channel.strength, channel.red, channel.green, channel.blue };
    }

    /**
     * Reads from the list passed in, not necessarily this option's own; indices 0–9 select a field
     * and any other index returns a new default MeshChannel.
     */
    public MeshChannel getChannelAt(MeshChannelList channelList, int index) {
        if (index == 0) {
            return channelList.ch0;
        } else if (index == 1) {
            return channelList.ch1;
        } else if (index == 2) {
            return channelList.ch2;
        } else if (index == 3) {
            return channelList.ch3;
        } else if (index == 4) {
            return channelList.ch4;
        } else if (index == 5) {
            return channelList.ch5;
        } else if (index == 6) {
            return channelList.ch6;
        } else if (index == 7) {
            return channelList.ch7;
        } else if (index == 8) {
            return channelList.ch8;
        } else if (index == 9) {
            return channelList.ch9;
        } else {
            return new MeshChannel();
        }
    }

    public void setStrength(double strength) {
        this.strength = strength;
    }

    public void setMask(double mask) {
        this.mask = mask;
    }

    public void setSizeCorrection(double sizeCorrection) {
        this.sizeCorrection = sizeCorrection;
    }

    public void setAutoCorrection(boolean autoCorrection) {
        this.autoCorrection = autoCorrection;
    }

    public void setConstant(double A, double B, double C) {
        this.constant.a = A;
        this.constant.b = B;
        this.constant.c = C;
    }

}
