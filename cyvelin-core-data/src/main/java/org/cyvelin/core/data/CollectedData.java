package org.cyvelin.core.data;

import java.io.Serializable;
import java.util.List;

/**
 * A generic interface for data collection.
 */
public interface CollectedData extends Serializable {

    // ///////////////////////////
    // TREE //////////////////////
    // ///////////////////////////

    /**
     * Get the parent data.
     *
     * @return parent.
     */
    CollectedData getParent();

    /**
     * Set the parent data.
     *
     * @param parent the parent to set
     */
    void setParent(CollectedData parent);

    /**
     * Get the children data.
     *
     * @return children.
     */
    List<CollectedData> getChildren();

    /**
     * Add a child.
     *
     * @param child child
     */
    void addChild(CollectedData child);

}
