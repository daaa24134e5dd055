/*
 * Base for the objects a Pool manages. A subclass supplies the option test and the pool it uses,
 * while Pool drives the state fields here through plain setters. Status tracks the lifecycle, the
 * holding pair records nested holds and the status to restore, and the expiry pair tells Pool when
 * a RELEASING temporary may be dropped.
 */
package com.privodex.lang;

public abstract class PoolObject extends ManagedObject {

    public enum Status {
        DEFAULT,
        IDLE,
        BUSY,
        RELEASING,
        HOLDING
    }

    public enum Type {
        NONE,
        EXTENDED,
        TEMPORARY,
    }

    protected int mIdentifier;

    protected Status mStatus;
    /**
     * The status restored when the final hold ends; Pool then sets it to DEFAULT.
     */
    protected Status mStatusForHolding;

    protected Type mType;
    protected int mHoldingCount;

    protected Pool mPool;
    /**
     * Set to true by setExpiredTimeMillis and never reset by the setters shown, so an expiry of 0
     * still counts as enabled.
     */
    protected boolean mExpiredTimeEnabled;
    protected long mExpiredTimeMillis;

    protected String mTag;
    protected String mTagForPool;

    protected OptionMap mOption;

    abstract public Pool getUsingPool();
    abstract public boolean equalsOption(OptionMap option);

    public PoolObject(OptionMap option) {
        super();
        super.init();
        // Keeps a reference to the caller's map rather than a copy.
        mOption = option;
    }

    @Override
    public void destroy() {}

    public void setStatus(Status status) {
        mStatus = status;
    }

    public void setStatusForHolding(Status status) {
        mStatusForHolding = status;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setHoldingCount(int holdingCount) {
        mHoldingCount = holdingCount;
    }

    public void setPool(Pool pool) {
        mPool = pool;
    }

    public void setExpiredTimeMillis(long expiredTimeMillis) {
        mExpiredTimeMillis = expiredTimeMillis;
        mExpiredTimeEnabled = true;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setTagForPool(String tagForPool) {
        mTagForPool = tagForPool;
    }

    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }

    public Status getStatus() {
        return mStatus;
    }

    public Status getStatusForHolding() {
        return mStatusForHolding;
    }

    public Type getType() {
        return mType;
    }

    public int getHoldingCount() {
        return mHoldingCount;
    }

    public Pool getPool() {
        return mPool;
    }

    public long getExpiredTimeMillis() {
        return mExpiredTimeMillis;
    }

    public boolean isExpiredTimeEnabled() {
        return mExpiredTimeEnabled;
    }

    public String getTag() {
        return mTag;
    }

    public String getTagForPool() {
        return mTagForPool;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

}
