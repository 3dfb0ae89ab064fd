/*
 * Binds AppItem entries to list rows showing icon, name, version, size, a collapsible description
 * and a ProgressButton whose label, colour and click action come from the item's live download,
 * its local install record, or a partial download saved in the "downLoadInfo" preferences. Each
 * ViewClickListener is both the button's click handler, which starts, pauses, resumes or installs
 * a download, and an Observer of that Downloader. Its update posts a Message to the adapter's
 * Handler, which redraws the button on the Handler's thread. listenerMap keeps one listener per
 * download id so that a rebound row reuses it, and the expaned array records description expansion
 * per position. destroy detaches the mapped listeners from their downloads.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.util.LogUtil;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modelkit.widget.ProgressButton;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.UriUtils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class AppListAdapter1 extends BaseAdapter<AppItem, AppListAdapter1.ViewHolder> {

	private final String TAG = AppListAdapter.class.getSimpleName();
	private Context mContext;

	public AppListAdapter1(Context ctx) {
		mContext = ctx;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Used as the line cap for an expanded description, so in effect there is no limit.
	 */
	public static final int maxLine = Integer.MAX_VALUE;
	/**
	 * Collapsed description height; ensureExpandView checks for ellipsis on line index defultLines
	 * - 1, the last collapsed line.
	 */
	public static final int defultLines = 2;

	/**
	 * One observer per download id, reused across rebinds so each download keeps a single listener
	 * that follows its current row; destroy walks these keys.
	 */
	HashMap<String, ViewClickListener> listenerMap = new HashMap<String, ViewClickListener>();
	/**
	 * Expansion flag per adapter position, not per item, so it stays with the slot if the data
	 * changes; missing entries read as collapsed.
	 */
	SparseBooleanArray expaned = new SparseBooleanArray();

	/**
	 * Requires lblDescription to already have a Layout. Combines the stored expansion flag with
	 * whether the second line is ellipsized: expanded rows get unlimited lines and no more icon,
	 * collapsed rows that are cut off keep two lines and show the icon, and short collapsed text
	 * just hides the icon. For example, a collapsed five-line text is ellipsized at line two, so
	 * the icon shows.
	 */
	private void ensureExpandView(final ViewHolder viewHolder) {
		final Layout textAbstractLayout = viewHolder.lblDescription.getLayout();
		boolean isExpand = expaned.get(viewHolder.position, false);
		boolean isEllips = textAbstractLayout.getEllipsisCount(defultLines - 1) > 0;
		if (isExpand && isEllips) {
			viewHolder.lblDescription.setMaxLines(maxLine);
			viewHolder.descriptionMore.setVisibility(View.GONE);
		} else if (!isExpand && isEllips) {
			viewHolder.lblDescription.setMaxLines(defultLines);
			viewHolder.descriptionMore.setVisibility(View.VISIBLE);
		} else if (isExpand && !isEllips) {
			viewHolder.lblDescription.setMaxLines(maxLine);
			viewHolder.descriptionMore.setVisibility(View.GONE);
		} else {
			viewHolder.descriptionMore.setVisibility(View.GONE);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_1, parent, false));
		// Every row shares the one expand listener, which finds its holder from the view tree when
		// clicked.
		holder.descriptionMore.setOnClickListener(clickListener);
		return holder;
	}

	@Override
	public void onBindView(ViewHolder holder, AppItem bean, int position) {
		// Start time for the timing logs below.
		long strat = System.currentTimeMillis();
		Downloader downloader = (Downloader) holder.getView().getTag(R.id.downloader);
		if (downloader != null) {
			// A recycled row may still be registered with the previous item's downloader; detach
			// that observer first, or progress of the old download would be drawn onto this row.
			// A shared observer already moved to another row stays attached for that row.
			ViewClickListener oldObserver = (ViewClickListener) holder.getView().getTag(R.id.download_observer);
			if (oldObserver != null && oldObserver.view == holder.getView()) {
				downloader.deleteObserver(oldObserver);
			}
			holder.getView().setTag(R.id.download_observer, null);
			holder.getView().setTag(R.id.downloader, null);
		}
		// Stored so the expand listeners can map the row back to its expansion flag.
		holder.position = position;
		AppItem appItem = getItem(position);
		PortalImageLoader.getInstance().displayImage(getContext(), appItem.getIconUrl(), holder.imgApp);
		holder.lblAppName.setText(appItem.getName());
		holder.lblVersion.setText(appItem.getVersion());
		// A size of zero hides both the size value and its caption.
		if (appItem.getSize() == 0) {
			holder.lblSizeKey.setVisibility(View.GONE);
			holder.lblSize.setText(StringUtil.longToSize(appItem.getSize()));
			holder.lblSize.setVisibility(View.GONE);
		} else {
			holder.lblSizeKey.setVisibility(View.VISIBLE);
			holder.lblSize.setText(StringUtil.longToSize(appItem.getSize()));
			holder.lblSize.setVisibility(View.VISIBLE);
		}
		// Newlines become <br /> because Html.fromHtml would otherwise fold them into spaces.
		holder.lblDescription.setText(Html.fromHtml(appItem.getDescription().replace("\n","<br />")));
		// On tablets the description is fixed at two lines with no expand icon.
		if (PortalEnv.getInstance().getDevice().isTable()) {
			holder.descriptionMore.setVisibility(View.GONE);
			holder.lblDescription.setLines(2);
		} else {
			holder.descriptionMore.setVisibility(View.VISIBLE);
			// Reset to collapsed height first, since a recycled TextView may still carry an
			// expanded limit.
			holder.lblDescription.setMaxLines(defultLines);
			Layout textAbstractLayout = holder.lblDescription.getLayout();
			// A TextView that already has a layout can be measured at once; one without a layout
			// defers the check to the next layout pass.
			if (textAbstractLayout != null) {
				ensureExpandView(holder);
			} else {
				holder.lblDescription.setMaxLines(defultLines);
				final TextView textAbstract = holder.lblDescription;
				// The icon stays hidden until the layout pass shows whether the text overflows.
				holder.descriptionMore.setVisibility(View.GONE);
				holder.lblDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Looks the holder up again at layout time instead of capturing it, and
						// unregisters itself first so it fires only once.
						ViewHolder viewHolder = (ViewHolder) ((View)textAbstract.getParent().getParent()).getTag();
						textAbstract.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						ensureExpandView(viewHolder);
					}
				});
			}
		}

		// Only a download known to the manager drives the button from here; otherwise the local
		// record and saved state decide.
		downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
		LogUtil.d(TAG, "getView->position->" + position + "->getDownload():" + (System.currentTimeMillis() - strat));

		AppItem appItem2 = null;
		// The local record is only needed when there is no download.
		if (downloader == null) {
			appItem2 = LocalAppManager.getInstance().getAppById(appItem.getAppId());
			LogUtil.d(TAG, "getView->position->" + position + "->getAppById():" + (System.currentTimeMillis() - strat));
		}
		if (downloader != null) {
			// State 0 is handled as running (a click pauses it), 1 as paused (a click resumes it)
			// and 2 as finished (a click opens the installer), matching ViewClickListener.onClick.
			if (downloader.getState() == 0) {
				holder.btnInstall.setShowingPercentage(true);
				holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
				holder.btnInstall.setProgress((int)downloader.getProgress());
			} else if (downloader.getState() == 1) {
				holder.btnInstall.setShowingPercentage(false);
				holder.btnInstall.setText(R.string.do_continue);
				holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
				holder.btnInstall.setProgress((int)downloader.getProgress());
			} else if (downloader.getState() == 2) {
				holder.btnInstall.setShowingPercentage(false);
				holder.btnInstall.resetProgress();
				holder.btnInstall.setText(R.string.install);
				holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
			}
			// Reuse this download's listener, retargeting it to this row and item; a new one is
			// made and remembered only the first time the id is seen.
			ViewClickListener observer = listenerMap.get(downloader.getId());
			if (observer == null) {
				observer = new ViewClickListener(appItem, holder.getView());
				listenerMap.put(downloader.getId(), observer);
			} else {
				observer.setView(holder.getView(), appItem);
			}
			// Tagging the row with the downloader and its observer lets the next bind of this
			// recycled row detach them.
			downloader.addObserver(observer);
			holder.getView().setTag(R.id.downloader, downloader);
			holder.getView().setTag(R.id.download_observer, observer);
			holder.btnInstall.setOnClickListener(observer);
		} else {
			// Installed locally: the same version shows as installed with no click action, while a
			// different version offers an update.
			if (appItem2 != null && appItem2.isInstalled()) {
				if (appItem2.getVersion().equals(appItem.getVersion())) {
					holder.btnInstall.resetProgress();
					holder.btnInstall.setShowingPercentage(false);
					holder.btnInstall.setText(R.string.installed);
					holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
					holder.btnInstall.setOnClickListener(null);
				} else {
					holder.btnInstall.resetProgress();
					holder.btnInstall.setShowingPercentage(false);
					holder.btnInstall.setText(R.string.update);
					holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_yellow));
					holder.btnInstall.setOnClickListener(new ViewClickListener(appItem, holder.getView()));
				}
			} else {
				// Not installed locally: a partial download saved under the app id in downLoadInfo
				// is shown as resumable.
				SharedPreferences sp = getContext().getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);

				String saveState = sp.getString(appItem.getAppId(), null);
				if (saveState != null) {
					JSONObject jsonObject;
					try {
						jsonObject = JSONObject.parseObject(saveState);
						long downloadSize = jsonObject.getLong("downloadSize");
						int total = jsonObject.getIntValue("total");
						// Percentage from bytes saved over total; for example 2500 of 10000 gives
						// 25.
						int progress = (int)((float) downloadSize / total * 100f);
						holder.btnInstall.setShowingPercentage(false);
						holder.btnInstall.setText(R.string.do_continue);
						holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
						holder.btnInstall.setOnClickListener(new ViewClickListener(appItem, holder.getView()));
						holder.btnInstall.setProgress(progress);
					} catch (JSONException e) {
						// An unparsable entry is removed so later binds and clicks no longer read
						// it.
						sp.edit().remove(appItem.getAppId()).commit();
					}
				} else {
					// Non-SSO apps are also checked against the device's installed packages before
					// install is offered.
					if (!appItem.isSso() && PackageUtil.appInstalled(getContext(), appItem)) {
						holder.btnInstall.resetProgress();
						holder.btnInstall.setShowingPercentage(false);
						holder.btnInstall.setText(R.string.installed);
						holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
						holder.btnInstall.setOnClickListener(null);
					} else {
						holder.btnInstall.setShowingPercentage(false);
						holder.btnInstall.setText(R.string.install);
						holder.btnInstall.resetProgress();
						holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
						holder.btnInstall.setOnClickListener(new ViewClickListener(appItem, holder.getView()));
					}
				}
			}
		}

		LogUtil.d(TAG, "getView->position->" + position + ":" + (System.currentTimeMillis() - strat));
	}

	public void setPositionExpaned(int position, boolean expaned) {
		this.expaned.put(position, expaned);
	}

	public boolean isItemExpand(int position) {
		return expaned.get(position, false);
	}

	/**
	 * Expands the description of the row whose more icon was tapped. It assumes the icon sits two
	 * levels below the row root, whose tag is the ViewHolder, and records the position so later
	 * binds keep it expanded. The cap here is 100 lines, while ensureExpandView uses maxLine.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) ((View)v.getParent().getParent()).getTag();
			expaned.put(holder.position, true);
			holder.descriptionMore.setVisibility(View.GONE);
			holder.lblDescription.setMaxLines(100);
		}
	};

	/**
	 * Holds the row's child views and the adapter position last bound into it.
	 */
	static class ViewHolder extends BaseAdapter.ViewHolder {
		ImageView	imgApp;
		TextView	lblAppName;
		TextView	lblVersion;
		TextView	lblSize;
		TextView	lblDescription;
		TextView	lblSizeKey;
		ProgressButton btnInstall;
		ImageView descriptionMore;
		int			position;

		public ViewHolder(View view) {
			super(view);
			imgApp = (ImageView) view.findViewById(R.id.imgApp);
			lblAppName = (TextView) view.findViewById(R.id.lblAppName);
			lblVersion = (TextView) view.findViewById(R.id.lblVersion);
			lblSizeKey = (TextView) view.findViewById(R.id.lblSizeKey);
			lblSize = (TextView) view.findViewById(R.id.lblSize);
			lblDescription = (TextView) view.findViewById(R.id.lblDescription);
			btnInstall = (ProgressButton) view.findViewById(R.id.btnInstall);
			descriptionMore = (ImageView) view.findViewById(R.id.Description_more);
			// The progress fill colour is set once per row, at creation.
			btnInstall.setProgressColor(MyApplication.getInstance().getResources().getColor(R.color.down_progress_bg));
		}

	}

	/**
	 * Click handler and download Observer for one item. It acts on whichever row and item it was
	 * last bound to, and the Handler reads viewHolder and appItem from it when a message is
	 * handled.
	 */
	public class ViewClickListener implements View.OnClickListener, Observer {
		private AppItem appItem;
		private View view;
		private ViewHolder viewHolder;

		public ViewClickListener(AppItem appItem, View v) {
			this.appItem = appItem;
			view = v;
			// The row's tag must already be its ViewHolder.
			viewHolder = (ViewHolder) v.getTag();
		}

		/**
		 * Retargets a reused listener to a new row. Expects a download to exist for the item's id;
		 * a running one (state 0) also gets this listener added and the row tagged.
		 */
		public void setView(View v, AppItem appItem) {
			this.view = v;
			this.appItem = appItem;
			viewHolder = (ViewHolder) v.getTag();
			Downloader download = DownloadManager.getInstance().getDownload(appItem.getAppId());
			if (download.getState() == 0) {
				download.addObserver(this);
				view.setTag(R.id.downloader, download);
				view.setTag(R.id.download_observer, this);
			}
		}

		@Override
		public void onClick(View v) {
			// Non-package resources need no download: h5url items are marked installed in
			// LocalAppManager, saved, the list refreshed and the install reported; h5plus does
			// nothing here.
			if (!TextUtils.isEmpty(appItem.getResourceType()) && !appItem.getResourceType().equals("package")) {
				if (appItem.getResourceType().equals("h5url")) {
					if (!LocalAppManager.getInstance().containsApp(appItem)) {
						appItem.setInstalled(true);
						LocalAppManager.getInstance().addAppItem(appItem);
						AppListAdapter1.this.notifyDataSetChanged();
					} else {
						LocalAppManager.getInstance().getAppById(appItem.getAppId()).setInstalled(true);
						LocalAppManager.getInstance().saveLocalAppPages();
						AppListAdapter1.this.notifyDataSetChanged();
					}
					RequestHelper.appInstalled(MyApplication.getInstance(), appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId(),
							appItem.getVersion());
				} else if (appItem.getResourceType().equals("h5plus")) {
				}
			} else if (appItem.isHtml5()) {
				// HTML5 items are added once; clicking an item that is already added does nothing.
				if (!LocalAppManager.getInstance().containsApp(appItem)) {
					appItem.setInstalled(true);
					LocalAppManager.getInstance().addAppItem(appItem);
					AppListAdapter1.this.notifyDataSetChanged();
				}
			} else {
				// Package apps: the item state is set to 2 first and replaced in each branch that
				// sets its own.
				Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
				appItem.setState(2);
				if (downloader != null) {
					if (downloader.getState() == 0) {
						// Row and button stop taking clicks while pausing; the Handler sets the
						// click listener again, which makes the button clickable again.
						view.setEnabled(false);
						viewHolder.btnInstall.setClickable(false);
						viewHolder.btnInstall.setText(R.string.do_pause);
						viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
						appItem.setState(3);
						downloader.pause();
					} else if (downloader.getState() == 1) {
						// Resuming re-attaches this listener, re-tags the row and makes sure the
						// app is in LocalAppManager before resume is called.
						view.setEnabled(false);
						viewHolder.btnInstall.setText(R.string.do_start);
						viewHolder.btnInstall.setClickable(false);
						downloader.addObserver(this);
						view.setTag(R.id.downloader, downloader);
						view.setTag(R.id.download_observer, this);
						if (!LocalAppManager.getInstance().containsApp(appItem)) {
							LocalAppManager.getInstance().addAppItem(appItem);
						} else {
							LocalAppManager.getInstance().updateAppItem(appItem);
						}
						appItem.setState(2);
						downloader.resume();
					} else if (downloader.getState() == 2) {
						// A finished download opens the package installer on <appId>.apk in the
						// default download folder. NEW_TASK lets startActivity run from any
						// context, and from API 24 the installer is given read access to the URI.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						File file = new File(DownloadManager.getDefaultDownloadFolder(getContext()) + appItem.getAppId() + ".apk");
						intent.setDataAndType(UriUtils.getFileUri(MyApplication.getInstance(), file),
								"application/vnd.android.package-archive");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						appItem.setState(4);
						view.getContext().startActivity(intent);
						LocalAppManager.getInstance().addToInstallApp(appItem);
					}
				} else {
					// No download yet: if the download URL does not pass verifyURL, the click has
					// no effect.
					URL url = DownloadManager.verifyURL(appItem.getDownloadUrl());
					if (url != null) {
						Downloader d = null;
						SharedPreferences sp = getContext().getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);
						String saveState = sp.getString(appItem.getAppId(), null);
						// A saved partial download resumes from its stored byte count; h5plus
						// files are named <appId>.zip.
						if (saveState != null) {
							JSONObject jsonObject;
							try {
								String fName;
								if (!TextUtils.isEmpty(appItem.getResourceType()) && appItem.getResourceType().equals("h5plus")) {
									fName = appItem.getAppId() + ".zip";
								} else {
									fName = DownloadManager.getFileName(appItem.getAppId());
								}
								jsonObject = JSONObject.parseObject(saveState);
								long downloadSize = jsonObject.getLong("downloadSize");
								d = DownloadManager.getInstance().createDownload(getContext(), appItem.getAppId(), url,
										DownloadManager.getDefaultDownloadFolder(getContext()), fName, downloadSize, appItem);
							} catch (JSONException e) {
							}
						}
						// Without saved state, or when it failed to parse, the download starts
						// from byte 0.
						if (d == null) {
							d = DownloadManager.getInstance().createDownload(getContext(), appItem.getAppId(), url,
									DownloadManager.getDefaultDownloadFolder(getContext()), DownloadManager.getFileName(appItem.getAppId()), 0L,
									appItem);
						}
						// The item size is narrowed to int for the downloader.
						d.setFileSize((int)appItem.getSize());
						d.download();
						// If the local copy is already installed, it is flagged as upgrading to
						// this version.
						if (LocalAppManager.getInstance().containsApp(appItem)) {
							AppItem item = LocalAppManager.getInstance().getAppById(appItem.getAppId());
							if (item.isInstalled()) {
								item.setUpgrade(true);
								item.setNewVersion(appItem.getVersion());
							}
							item.setState(2);
						} else {
							LocalAppManager.getInstance().addAppItem(appItem);
						}
						// The row tags let a later rebind of this row detach the observer.
						d.addObserver(this);
						view.setTag(R.id.downloader, d);
						view.setTag(R.id.download_observer, this);
					}
				}
			}
		}

		@Override
		public void update(Observable observable, Object arg1) {
			// Only visible rows are updated, and the work is posted so the Handler does all view
			// changes.
			if (view != null && view.isShown() == true) {
				Downloader download = (Downloader) observable;
				int state = download.getState();
				Message msg = handler.obtainMessage();
				msg.what = state;
				msg.arg1 = (int)download.getProgress();
				msg.obj = this;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Uses the looper of the thread that built the adapter; msg.what carries the download state
	 * and arg1 its progress.
	 */
	private Handler	handler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewClickListener onvclickListener = (ViewClickListener) msg.obj;
			ViewHolder holder = onvclickListener.viewHolder;
			AppItem appItem = onvclickListener.appItem;
			// 1 shows continue, 0 live progress, 4 retry and 3 install; any other state, including
			// 2, shows complete and sets the item state to 4.
			switch (msg.what) {
				case 1:
					holder.btnInstall.setShowingPercentage(false);
					holder.btnInstall.setText(R.string.do_continue);
					holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
					holder.btnInstall.setOnClickListener(onvclickListener);
					break;
				case 0:
					holder.btnInstall.setShowingPercentage(true);
					holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
					holder.btnInstall.setOnClickListener(onvclickListener);
					holder.btnInstall.setProgress(msg.arg1);
					break;
				case 4:
					holder.btnInstall.setText(R.string.try_again);
					holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
					holder.btnInstall.setOnClickListener(onvclickListener);
					break;
				case 3:
					holder.btnInstall.setText(R.string.install);
					holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
					holder.btnInstall.setOnClickListener(onvclickListener);
					break;
				default:
					holder.btnInstall.setShowingPercentage(false);
					holder.btnInstall.resetProgress();
					holder.btnInstall.setText(R.string.complete);
					holder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
					appItem.setState(4);
					break;
			}
		}
	};

	/**
	 * Detaches each mapped listener from its download if the manager still has that download;
	 * listenerMap itself is left unchanged.
	 */
	public void destroy() {
		Iterator<String> listenersIterable = listenerMap.keySet().iterator();
		String key;
		ViewClickListener listener;
		Downloader downloader;
		DownloadManager manager = DownloadManager.getInstance();
		while (listenersIterable.hasNext()) {
			key = listenersIterable.next();
			listener = listenerMap.get(key);
			downloader = manager.getDownload(key);
			if (downloader != null) {
				downloader.deleteObserver(listener);
			}
		}
	}
}
