/*
 * Callback with one method each for a dialog's continue and cancel buttons.
 */
package com.evvalio.byod.portal.modelkit.common.listener;

public interface DialogCallBack {
	
    void onContinueButton();
    
    void onCancelButton();
}
