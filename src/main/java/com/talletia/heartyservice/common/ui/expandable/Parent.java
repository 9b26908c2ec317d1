package com.talletia.heartyservice.common.ui.expandable;

import java.util.List;

/**
 * A group of an ExpandableAdapter with its children.
 */
public interface Parent<C> {
    List<C> getChildren();

    /** Whether a click on the group opens and closes it. */
    boolean isInitiallyExpandable();

    boolean isInitiallyExpanded();
}
