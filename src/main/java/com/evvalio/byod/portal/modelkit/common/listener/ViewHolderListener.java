/*
 * Lets a view holder receive its host's lifecycle events: permission results, activity results
 * with or without request data, destroy, pause and resume.
 */
package com.evvalio.byod.portal.modelkit.common.listener;

import android.content.Intent;
import android.support.annotation.NonNull;

public interface ViewHolderListener {

	void onHolderRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

	void onHolderActivityResult();

	void onHolderActivityResult(int requestCode, int resultCode, Intent data);

	void onHolderDestroy();

	void onHolderPause();

	void onHolderResume();

}
