package com.privodex.lang;

/**
 * An id with its key (for example an album's bucket id and name). The natural order is by key;
 * a null key throws NullPointerException when compared.
 */
public class IdKeyPair implements Comparable<IdKeyPair> {

    private final Integer id;
    private final String key;

    public IdKeyPair(Integer id, String key) {
        this.id = id;
        this.key = key;
    }

    public Integer getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int compareTo(IdKeyPair other) {
        return key.compareTo(other.key);
    }
}
