package org.cyvelin.core.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Abstract CollectedData.
 */
public abstract class AbstractCollectedData implements CollectedData {

    /**
     * Parent collected data.
     */
    protected CollectedData mParent = null;

    /**
     * Children.
     */
    protected List<CollectedData> mChildren = null;

    /**
     * cyveLin version.
     */
    protected String mCyveLinVersion = null;

    /**
     * Sampling.
     */
    protected int mSampling = 1;

    /**
     * Collection date.
     */
    protected Date mCollectionDate = null;

    // ///////////////////////////
    // PUBLIC ////////////////////
    // ///////////////////////////

    @Override
    public void addChild(CollectedData child) {
        // The list is created on the first addChild only.
        if (mChildren == null) {
            mChildren = new ArrayList<>();
        }
        mChildren.add(child);
        // The child is stored before its parent link is set, so a null child stays in the list and
        // then fails with NullPointerException. The child is never removed from an earlier
        // parent's children.
        child.setParent(this);
    }

    // ///////////////////////////
    // GETTERS ///////////////////
    // ///////////////////////////

    /**
     * Get the sub data.
     *
     * @return sub data.
     */
    public List<CollectedData> getChildren() {
        // This is null until a child is added, and it is the live list, not a copy.
        return mChildren;
    }

    /**
     * Get the parent data.
     *
     * @return parent.
     */
    public CollectedData getParent() {
        return mParent;
    }

    /**
     * @param parent the parent to set
     */
    public void setParent(CollectedData parent) {
        this.mParent = parent;
    }

    /**
     * Get the cyvelin version.
     *
     * @return cyvelin version.
     */
    public String getCyveLinVersion() {
        return mCyveLinVersion;
    }

    /**
     * Set the cyvelin version.
     *
     * @param cyveLinVersion version
     */
    public void setCyveLinVersion(String cyveLinVersion) {
        mCyveLinVersion = cyveLinVersion;
    }

    /**
     * Get sample rate.
     *
     * @return sampling rate
     */
    public int getSampling() {
        return mSampling;
    }

    /**
     * Set sampling rate.
     *
     * @param sampling sampling rate
     */
    public void setSampling(int sampling) {
        this.mSampling = sampling;
    }

    /**
     * Get collection date.
     *
     * @return collection date.
     */
    public Date getCollectionDate() {
        return mCollectionDate;
    }

    /**
     * Set collection date.
     *
     * @param collectionDate collection date
     */
    public void setCollectionDate(Date collectionDate) {
        // The Date is kept by reference, so later changes to it show here.
        mCollectionDate = collectionDate;
    }

}
