/*
 * Controls drag and swipe gestures for a RecyclerView of app items backed by an AppRecylerAdapter.
 * getMovementFlags and canDropOver block banner, category and margin rows, and gate the rest on
 * isDrag. onMove allows a move only between two items of the same category when neither has a type
 * starting with CAT_. It shifts the item through adjacent swaps in the adapter's list, notifies
 * the adapter, then stores the swap through LocalAppManager. A row turns transparent while dragged
 * or swiped and white once released.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.itemtouch;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.AppRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.BgabannerViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CategoryViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.MarginViewholder;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.model.AppItem;

import java.util.Collections;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * onMove and onSwiped cast this to AppRecylerAdapter, so another adapter type throws
     * ClassCastException there.
     */
    RecyclerView.Adapter mAdapter;
    boolean isDrag = true;   // 是否支持长按拖动
    /**
     * Also gates onMove: when false, every move returns false even if dragging is on.
     */
    boolean isSwipeEnable;
    
    public ItemTouchHelperCallback(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        isSwipeEnable = true;
    }

    public ItemTouchHelperCallback(RecyclerView.Adapter adapter, boolean isSwipe) {
        mAdapter = adapter;
        isSwipeEnable = isSwipe;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    	
    	if((viewHolder instanceof BgabannerViewholder) || (viewHolder instanceof CategoryViewholder)){
    		return 0;
    	}
    	
    	 // Margin rows get no movement flags, so they can be neither dragged nor swiped.
    	 if ((viewHolder instanceof MarginViewholder) ) {
         	return 0;
         }
    	
        if (!isDrag) return 0;
        // In a grid, items drag in four directions with no swipe. In other layouts, they drag
        // vertically and swipe sideways.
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
        
        AppItem sourceItem = ((AppRecylerAdapter)mAdapter).getAppItems().get(old);
        AppItem targetItem = ((AppRecylerAdapter)mAdapter).getAppItems().get(newPosition);
        
        if (sourceItem.getRecylerItemType().startsWith("CAT_") || targetItem.getRecylerItemType().startsWith("CAT_")) {
			return false;
		}
        
        // Moves across categories are refused, so a drag stays within its own section. The source
        // item's category must be non-null for equals to be called.
        if (!sourceItem.getCategory().equals(targetItem.getCategory())) {
			return false;
		}
        
        // For example, old=4 and new=1 swaps (4,3), (3,2), (2,1), bringing the item to 1 and
        // pushing rows 1 to 3 down one.
        if(old < newPosition){//如果old<new，那么代表position向下移动
            for(int i=old;i<newPosition;i++){
                Collections.swap(((AppRecylerAdapter)mAdapter).getAppItems(), i,i+1);
            }
        }else{//如果old>new,那么代表position向上移动
            for(int i=old;i>newPosition;i--){
                Collections.swap(((AppRecylerAdapter)mAdapter).getAppItems(), i,i-1);
            }
        }
        mAdapter.notifyItemMoved(old, newPosition);
        // Stores the change as a swap of the two end items, using the application context. The
        // in-memory list has already been shifted.
        LocalAppManager.getInstance().swapAppItems(MyApplication.getInstance(), targetItem, sourceItem);//更新保存

        return isMoveStatus;
    }
    


    @Override
    public void onSwiped(RecyclerView.ViewHolder source, int target) {
        // Notifies the removal first, then drops the item at the same position from the adapter's
        // list.
        int position = source.getAdapterPosition();
        mAdapter.notifyItemRemoved(position);
        ((AppRecylerAdapter)mAdapter).getAppItems().remove(position);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The framework restores its own state first, then every released row is set to a white
        // background.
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
    	
    	if ((current instanceof MarginViewholder)) {
         	return false;
         }
    	
        // Blocked rows, or isDrag being false, make every drop target invalid. Otherwise the
        // superclass default is used.
        return isDrag ? super.canDropOver(recyclerView, current, target) : false;
    }


}
