/*
 * Controls drag and swipe gestures for an editable RecyclerView list backed by an
 * AppCustomRecylerAdapter. getMovementFlags and canDropOver block banner, category, margin,
 * custom-category and desk rows, and gate everything else on the isDrag flag. onMove also rejects
 * moves where either end's item type starts with CAT_, first_cat_ or APP_. It then walks the
 * source item to the target through adjacent swaps in the adapter's list, notifies the adapter,
 * and passes the item on to the adapter's swapItem. A dragged or swiped row turns transparent
 * while active and white once released.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.itemtouch;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.evvalio.byod.portal.modelkit.common.adapter.AppCustomRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.AppCustomDeskViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.BgabannerViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CategoryCustomViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CategoryFirstCustomViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CategoryViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.MarginCustomViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.MarginViewholder;
import com.evvalio.byod.portal.modellib.model.AppItem;

import java.util.Collections;

public class EditItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Shared by onMove and onSwiped, which cast it to AppCustomRecylerAdapter, so a different
     * adapter type makes those calls throw ClassCastException.
     */
    RecyclerView.Adapter mAdapter;
    boolean isDrag = true;   // 是否支持长按拖动
    /**
     * The single-argument constructor sets this true. When it is false, isItemViewSwipeEnabled
     * disables swipes and onMove refuses every move.
     */
    boolean isSwipeEnable;
    
    public EditItemTouchHelperCallback(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        isSwipeEnable = true;
    }

    public EditItemTouchHelperCallback(RecyclerView.Adapter adapter, boolean isSwipe) {
        mAdapter = adapter;
        isSwipeEnable = isSwipe;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    	
    	// Returning 0 means ItemTouchHelper never starts a drag or swipe on these rows.
    	if((viewHolder instanceof BgabannerViewholder) || (viewHolder instanceof CategoryViewholder)){
    		return 0;
    	}
    	
    	 if ((viewHolder instanceof CategoryCustomViewholder) || (viewHolder instanceof MarginViewholder) ||(viewHolder instanceof MarginCustomViewholder) || (viewHolder instanceof AppCustomDeskViewholder) || (viewHolder instanceof CategoryFirstCustomViewholder)) {
         	return 0;
         }
    	
        if (!isDrag) return 0;
        // In a grid, items drag in all four directions and never swipe. In any other layout, they
        // drag only up and down and swipe sideways, which ends in onSwiped.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.END | ItemTouchHelper.START;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    	boolean isMoveStatus = true;
        if(!isSwipeEnable) {
            return false;
        }
        int old = source.getAdapterPosition();
        int newPosition = target.getAdapterPosition();
        
        AppItem sourceItem = ((AppCustomRecylerAdapter)mAdapter).getAppItems().get(old);
        AppItem targetItem = ((AppCustomRecylerAdapter)mAdapter).getAppItems().get(newPosition);
        
        // These checks look at both the dragged item and the one under it, so fixed rows can
        // neither move nor be jumped over.
        if (sourceItem.getRecylerItemType().startsWith("CAT_") || targetItem.getRecylerItemType().startsWith("CAT_")) {
			return false;
		}
        
        if (sourceItem.getRecylerItemType().startsWith("first_cat_") || targetItem.getRecylerItemType().startsWith("first_cat_")) {
			return false;
		}
        
        if (sourceItem.getRecylerItemType().startsWith("APP_") || targetItem.getRecylerItemType().startsWith("APP_")) {
			return false;
		}
        
        // Adjacent swaps shift the rows in between by one. For example, old=2 and new=5 swaps
        // (2,3), (3,4), (4,5), leaving the item at 5 and the old rows 3 to 5 at 2 to 4.
        if(old < newPosition){//如果old<new，那么代表position向下移动
            for(int i=old;i<newPosition;i++){
                Collections.swap(((AppCustomRecylerAdapter)mAdapter).getAppItems(), i,i+1);
            }
        }else{//如果old>new,那么代表position向上移动
            for(int i=old;i>newPosition;i--){
                Collections.swap(((AppCustomRecylerAdapter)mAdapter).getAppItems(), i,i-1);
            }
        }
        // Runs after the list is reordered, so the moved view and the data agree on the new
        // positions.
        mAdapter.notifyItemMoved(old, newPosition);
        ((AppCustomRecylerAdapter)mAdapter).swapItem(sourceItem, newPosition - 1);

        return isMoveStatus;
    }
    


    @Override
    public void onSwiped(RecyclerView.ViewHolder source, int target) {
        // The adapter is told of the removal before the item leaves its list, so both use the same
        // position.
        int position = source.getAdapterPosition();
        mAdapter.notifyItemRemoved(position);
        ((AppCustomRecylerAdapter)mAdapter).getAppItems().remove(position);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any active drag or swipe clears the row background. The IDLE state is left to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after the framework's reset, setting every released row to white whatever its
        // previous background.
        viewHolder.itemView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isSwipeEnable;
    }


    public void setSwipeEnable(boolean swipeEnable) {
        isSwipeEnable = swipeEnable;
    }

    public void setDrag(boolean drag) {
        isDrag = drag;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
    	
    	if((current instanceof BgabannerViewholder) || (current instanceof CategoryViewholder)){
    		return false;
    	}
    	
    	if ((current instanceof CategoryCustomViewholder) || (current instanceof MarginViewholder) || (current instanceof MarginCustomViewholder) || (current instanceof AppCustomDeskViewholder) || (current instanceof CategoryFirstCustomViewholder)) {
         	return false;
         }
    	
        // Blocked rows and a cleared isDrag refuse every drop. Otherwise the framework default
        // decides.
        return isDrag ? super.canDropOver(recyclerView, current, target) : false;
    }


}
