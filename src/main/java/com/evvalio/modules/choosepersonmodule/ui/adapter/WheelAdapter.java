package com.evvalio.modules.choosepersonmodule.ui.adapter;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
	/** Gets items count */
	int getItemsCount();
	
	/** 
	 * Gets a string for an item
	 * @param index the item index
	 * @return the item string
	 */
	String getItem(int index);

	/**
	 * Gets maximum item length.
	 * @return the maximum item length
	 */
	int getMaximumLength();
}
