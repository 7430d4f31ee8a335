// Stand-in for ExpandableRecyclerView 2.x's parent item (the served 2.x lacks the adapter members
// the app overrides): a parent row and the children shown under it when expanded.
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

public interface ParentListItem {

    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
