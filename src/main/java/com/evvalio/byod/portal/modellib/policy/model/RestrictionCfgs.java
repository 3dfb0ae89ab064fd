/*
 * Holds one camera flag and a static helper that returns the largest value in an integer list.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.util.Arrays;
import java.util.List;

public class RestrictionCfgs {
	
	/**
	 * 标识是否可以开启关闭相机
	 */
	private boolean allowCameras;

	public boolean isAllowCameras() {
		return allowCameras;
	}

	public void setAllowCameras(boolean allowCameras) {
		this.allowCameras = allowCameras;
	}
	
	public static int getMax(List<Integer>  list){
		Object [] objects = list.toArray();
		
		// Sorts ascending by Integer natural order, so for [3, 9, 1] the array becomes [1, 3, 9]
		// and 9 is returned; the caller's list order is untouched.
		Arrays.sort(objects);
	
		// After sorting, the last element is the maximum; an empty list throws
		// ArrayIndexOutOfBoundsException here, and a null element makes the call throw.
		return Integer.valueOf(String.valueOf(objects[objects.length - 1]));
	}
}
