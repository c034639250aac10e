/*
 * Drives drag-to-reorder for the merge clip strip: items are picked up by long press, move only
 * left or right and are never swiped. Each step is handed to the listener cast to
 * MergeVideoAdapter. canDragItem gates pickup, swapItems performs each move, onDragStarted runs
 * when a drag begins and openItem receives the final drop position. onSelectedChanged and onMove
 * share fromPosition and toPosition, so toPosition holds the last target when the idle state
 * arrives.
 */
package app.merge.function;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

public class MergeItemTouchCallback extends ItemTouchHelper.Callback {

    public FunctionMarker dragListener;
    public int fromPosition;
    public int toPosition;

    public MergeItemTouchCallback(FunctionMarker listener) {
        dragListener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 flags makes ItemTouchHelper refuse to pick the item up; the listener must be
        // a MergeVideoAdapter or this cast fails.
        if (!((MergeVideoAdapter) dragListener).canDragItem(viewHolder.getAdapterPosition())) {
            return 0;
        }
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Blocks moves across view types, so a clip tile can never trade places with the trailing
        // add tile.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        fromPosition = viewHolder.getAdapterPosition();
        toPosition = target.getAdapterPosition();
        return ((MergeVideoAdapter) dragListener).swapItems(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Unused
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (viewHolder instanceof FunctionBadge) {
                ((MergeVideoAdapter.MediaItemHolder) viewHolder).dragBackground.setVisibility(View.VISIBLE);
            }
            // Resetting toPosition to the start position means a drag that never moves still
            // reports its own position to openItem on release.
            fromPosition = viewHolder.getAdapterPosition();
            toPosition = fromPosition;
            ((MergeVideoAdapter) dragListener).onDragStarted(fromPosition);
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            ((MergeVideoAdapter) dragListener).openItem(toPosition);
        }
        // ItemTouchHelper passes a null holder when returning to idle, so the default lift effect
        // is applied only while a holder is selected.
        if (viewHolder != null) {
            getDefaultUIUtil().onSelected(viewHolder.itemView);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        getDefaultUIUtil().clearView(viewHolder.itemView);
        if (viewHolder instanceof FunctionBadge) {
            ((MergeVideoAdapter.MediaItemHolder) viewHolder).dragBackground.setVisibility(View.GONE);
        }
    }
}
