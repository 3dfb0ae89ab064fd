/*
 * Callback for removing a NavBarBean; implementers receive the bean to delete.
 */
package com.evvalio.modules.choosepersonmodule.ui.listener;

import com.evvalio.modules.choosepersonmodule.model.NavBarBean;

public interface NavBarOnDeleteListener {
	public void onDelete(NavBarBean bean);
}
