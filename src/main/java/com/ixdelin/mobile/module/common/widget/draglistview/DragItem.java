package com.ixdelin.mobile.module.common.widget.draglistview;

/**
 * What a {@link DragListView} shows under the finger while an item is dragged. With none set
 * (null), the item's own view moves.
 */
public class DragItem {
}
