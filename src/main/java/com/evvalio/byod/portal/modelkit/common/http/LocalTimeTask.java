/*
 * Builds the local app pages off the UI thread through LocalAppManager, then pushes them into the
 * drag-and-drop adapter and refreshes the grid and the page indicator.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.app.Activity;
import android.os.AsyncTask;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.evvalio.byod.portal.modelkit.common.dragpage.AppDragDropAdapter;
import com.evvalio.byod.portal.modelkit.common.viewpagerindicator.PageIndicator;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.model.AppPage;

import java.util.ArrayList;
import java.util.List;

public class LocalTimeTask extends AsyncTask<String, Void, List<AppPage>> {
	protected Activity context;

	protected AppDragDropAdapter adapter;
	protected PagedDragDropGrid gridview;
	protected PageIndicator indicator;

	public LocalTimeTask(Activity context, AppDragDropAdapter adapter,
			PagedDragDropGrid gridview, PageIndicator indicator) {
		super();
		this.adapter = adapter;
		this.context = context;
		this.gridview = gridview;
		this.indicator = indicator;
	}

	@Override
	protected void onPostExecute(List<AppPage> pages) {
		// A null result becomes an empty list, so the adapter always gets a non-null list and the
		// views are refreshed in both cases.
		if (pages != null) {
			// Pages are set before the notify calls so the grid and indicator read the new data.
			adapter.setPages(pages);
			gridview.notifyDataSetChanged();
			indicator.notifyDataSetChanged();
		} else {
			adapter.setPages(new ArrayList<AppPage>());
			gridview.notifyDataSetChanged();
			indicator.notifyDataSetChanged();
		}
	}

	@Override
	protected List<AppPage> doInBackground(String... params) {
		List<AppPage> pages = LocalAppManager.getInstance()
				.initLocalAppPages(context);
		return pages;
	}

}
