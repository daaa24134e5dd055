package com.privodex.payment.ad;

/**
 * One ad unit: its network, its id, and the test id used instead while test keys are enabled (null
 * takes the test key of the registered AdLocation).
 */
public class AdId {

    public final AdType type;
    public final String id;
    public final String testId;

    public AdId(AdType type, String id) {
        this(type, id, null);
    }

    public AdId(AdType type, String id, String testId) {
        this.type = type;
        this.id = id;
        this.testId = testId;
    }

    @Override
    public String toString() {
        return type + "#" + id;
    }
}
