/* Stand-in for the client framework's tree column marker: a tree table model answers this class for the column that shows the tree. */
package com.uvc.ui.tree;

public final class TreeColumn {
    private TreeColumn() {
    }
}
