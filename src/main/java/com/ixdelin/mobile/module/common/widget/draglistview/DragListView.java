/*
 * Wraps one RecyclerView in a FrameLayout and attaches an ItemTouchHelper that lets items be
 * long-pressed and dragged. Dragging needs the adapter given to setAdapter to implement ItemMover,
 * whose moveItem is called for each move. The listener hears the start from onSelectedChanged,
 * each drawn frame during the drag, and the end from clearView; dragStartPosition links start and
 * end. The flags are read while gestures run, so the setters take effect on the next drag.
 */
package com.ixdelin.mobile.module.common.widget.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A RecyclerView whose items can be long-pressed and dragged to another place while dragging is
 * enabled. The adapter moves its data through {@link ItemMover}.
 */
public class DragListView extends FrameLayout {

    /**
     * Called in order: started once, dragging on each drawn frame, ended once.
     */
    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragging(int itemPosition, float x, float y);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    /** An adapter that moves an item of its data, as a drag does. */
    public interface ItemMover {
        /**
         * It may be called several times in one drag, each time from the item's current position
         * to the one it crossed.
         */
        void moveItem(int fromPosition, int toPosition);
    }

    private final RecyclerView recyclerView;
    /**
     * Kept here so the callback can check for ItemMover and call it.
     */
    private RecyclerView.Adapter<?> adapter;
    private DragListListener listener;
    /**
     * Controls both the movement flags and whether a long press starts a drag.
     */
    private boolean dragEnabled = true;
    private boolean canDragHorizontally = true;
    private boolean canNotDragAboveTopItem;
    private DragItem dragItem;
    /**
     * NO_POSITION while no drag is running; set at pickup and cleared when the drag is reported as
     * ended.
     */
    private int dragStartPosition = RecyclerView.NO_POSITION;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // With splitting off, touches aren't spread across several items at once.
        recyclerView.setMotionEventSplittingEnabled(false);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                // Zero flags mean the item can't be picked up; swipe flags are always zero.
                if (!dragEnabled || !(adapter instanceof ItemMover)) return 0;
                // With the flag set, the top item can't be picked up.
                if (canNotDragAboveTopItem && holder.getAdapterPosition() == 0) return 0;
                int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // Adds left and right to the allowed drag directions.
                if (canDragHorizontally) drag |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(drag, 0);
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                int target = to.getAdapterPosition();
                // Nothing can be dropped into position 0 either, so the top item stays first.
                if (canNotDragAboveTopItem && target == 0) return false;
                ((ItemMover) adapter).moveItem(from.getAdapterPosition(), target);
                // Returning true tells the helper the move happened, so it tracks the dragged
                // holder at its new position.
                return true;
            }

            // Never called, since no swipe direction is allowed.
            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // A long press starts a drag only while dragging is enabled.
                return dragEnabled;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
                    // The position at pickup, kept because later moves change the holder's adapter
                    // position.
                    dragStartPosition = holder.getAdapterPosition();
                    if (listener != null) listener.onItemDragStarted(dragStartPosition);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean active) {
                super.onChildDraw(c, rv, holder, dX, dY, actionState, active);
                if (active && actionState == ItemTouchHelper.ACTION_STATE_DRAG && listener != null) {
                    // getX and getY include the drag translation, in the RecyclerView's
                    // coordinates.
                    listener.onItemDragging(holder.getAdapterPosition(), holder.itemView.getX(), holder.itemView.getY());
                }
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                // The end is reported only for a drag that was started, with the holder's final
                // position as the target; for example, dragging the item at 1 down two places
                // reports 1 and 3.
                if (dragStartPosition != RecyclerView.NO_POSITION) {
                    int from = dragStartPosition;
                    dragStartPosition = RecyclerView.NO_POSITION;
                    if (listener != null) listener.onItemDragEnded(from, holder.getAdapterPosition());
                }
            }
        }).attachToRecyclerView(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    /**
     * hasFixedItemSize is passed to setHasFixedSize, declaring that adapter changes don't change
     * the RecyclerView's own size.
     */
    public void setAdapter(RecyclerView.Adapter<?> adapter, boolean hasFixedItemSize) {
        this.adapter = adapter;
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    /**
     * When set, blocks both picking up the top item and dropping onto position 0.
     */
    public void setCanNotDragAboveTopItem(boolean canNotDragAboveTopItem) {
        this.canNotDragAboveTopItem = canNotDragAboveTopItem;
    }

    public void setCustomDragItem(DragItem dragItem) {
        this.dragItem = dragItem;
    }

    public void setDragListListener(DragListListener listener) {
        this.listener = listener;
    }
}
