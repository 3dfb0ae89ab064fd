/*
 * Supplies a paged drag-and-drop grid with app tiles built from a shared list of AppPage. It
 * applies the grid's swap, move and delete edits directly to those pages. Changes it observes are
 * saved through LocalAppManager and then passed on to its own observers. Download progress is
 * tracked per app id through a static map of DownloadObserver instances. These update the tile's
 * label and progress bar, and when a download finishes they start a package install or unpack an
 * h5plus app.
 */
package com.evvalio.byod.portal.modelkit.common.dragpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modellib.common.ItemChange;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.AppPage;
import com.evvalio.byod.portal.util.H5PlusAppHelper;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.UriUtils;
import com.evvalio.byod.portal.util.ZipUtil;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jauker.widget.BadgeView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

public class AppDragDropAdapter extends Observable implements PagedDragDropGridAdapter, Observer {

	private List<AppPage> pages;

	private Context context;

	private Handler progressHandler = new Handler();

	public AppDragDropAdapter(Context context, List<AppPage> pages) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public int pageCount() {
		return pages.size();
	}

	/**
	 * An out-of-range page gives an empty list, so itemCountInPage reports 0 for it. For example,
	 * with 3 pages, page 5 counts as empty.
	 */
	private List<AppItem> itemsInPage(int page) {
		return pages.size() > page ? pages.get(page).getItems() : Collections.<AppItem>emptyList();
	}

	/**
	 * Static and keyed by app id, so all adapter instances share it. Each app has at most one
	 * DownloadObserver, and rebuilding a tile rebinds that observer instead of registering a
	 * duplicate on the downloader.
	 */
	static HashMap<String, DownloadObserver> observerHashMap = new HashMap<String, DownloadObserver>();

	@Override
	public View view(int page, int index) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_app_desktop, null);
		AppItem item = getItem(page, index);
		final Downloader download = DownloadManager.getInstance().getDownload(item.getAppId());
		ImageView icon = (ImageView) view.findViewById(R.id.imgApp);
		// Only this app's tile gets a badge. The count is read for a different app id with the
		// argument 2 and capped for display, so 150 messages show as 99.
		if (!TextUtils.isEmpty(item.getAppId()) && item.getAppId().equals("com.evvalio.apps.processcenter.android")) {
			BadgeView badgeView = new BadgeView(context);
			badgeView.setTargetView(icon);
			badgeView.setBackground(9, context.getResources().getColor(R.color.dot_red));
			int count = MessageDao.getInstance(context).listMessageCountByAppId("com.evvalio.apps.workbench", 2);
			if (count <= 99) {
				badgeView.setBadgeCount(count);
			} else {
				badgeView.setBadgeCount(99);
			}
		}

		// When the icon URL carries a sid query parameter, every occurrence of its value is
		// replaced with the current session sid. replaceAll treats the old value as a regular
		// expression.
		Uri url = Uri.parse(item.getIconUrl());
		String sid = url.getQueryParameter("sid");
		if (sid == null) {
			PortalImageLoader.getInstance().displayImage(context, item.getIconUrl(), icon);
		} else {
			PortalImageLoader.getInstance().displayImage(context, item.getIconUrl().replaceAll(sid, PortalEnv.getInstance().getSid()), icon);
		}

		ImageView del = (ImageView) view.findViewById(R.id.imgDelete);
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) del.getLayoutParams();
		param.leftMargin = 20;
		del.setLayoutParams(param);
		TextView label = (TextView) view.findViewById(R.id.lblAppName);

		label.setTag("text");
		label.setText(item.getName());

		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressDownloading);
		// Hidden by default; it becomes visible only for an unfinished download or a paused one
		// with saved progress.
		progressBar.setVisibility(View.INVISIBLE);

		// state 2: download finished
		if (download != null && download.getState() != 2) {
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			// Tiles are rebuilt on every view call, so an existing observer is pointed at the new
			// label and bar. Otherwise updates would go to views that are no longer shown.
			DownloadObserver observer = observerHashMap.get(item.getAppId());
			if (observer != null) {
				observer.setView(label, progressBar);
			} else {
				DownloadObserver observer1 = new DownloadObserver(download, item, label, progressBar);
				observerHashMap.put(item.getAppId(), observer1);
				download.addObserver(observer1);
			}
			// The bar's max is 100, so the downloader's progress is used as a percentage and
			// truncated to int.
			progressBar.setProgress((int) download.getProgress());
			label.setText("正在下载");
		}

		// This check runs after the download check, so for a paused item its label text wins.
		// Without a live downloader, progress comes from the saved JSON under the app id in the
		// downLoadInfo preferences.
		if (item.isDownloadPause()) {
			label.setText("继续下载");
			if (download != null) {
				progressBar.setProgress((int) download.getProgress());
			} else {
				SharedPreferences sp = context.getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);
				String saveState = sp.getString(item.getAppId(), null);
				if (saveState != null) {
					progressBar.setVisibility(View.VISIBLE);
					try {
						JSONObject json = JSONObject.parseObject(saveState);
						long downloadSize = json.getLong("downloadSize");
						int total = json.getIntValue("total");
						if (total > 0) {
							// The product is computed as a long before dividing, so large sizes do
							// not overflow. For example, downloadSize 30 and total 120 give 25. A
							// total of 0 or less leaves the bar at 0, and malformed JSON is
							// ignored.
							progressBar.setProgress((int) (downloadSize * 100 / total));
						}
					} catch (JSONException e) {
					}
				}
			}
		}
		view.setTag(item);
		return view;
	}

	public void setPages(List<AppPage> pages) {
		this.pages = pages;
	}

	/**
	 * Has no bounds check; an invalid page or index throws from the list access.
	 */
	private AppItem getItem(int page, int index) {
		List<AppItem> items = itemsInPage(page);
		return items.get(index);
	}

	@Override
	public int rowCount() {
		return LocalAppManager.getInstance().getRowCount();
	}

	@Override
	public int columnCount() {
		return LocalAppManager.getInstance().getColumnCount();
	}

	@Override
	public int itemCountInPage(int page) {
		return itemsInPage(page).size();
	}

	@Override
	public boolean isEditable(Object item) {
		// Recommended apps cannot be edited; every other item can.
		return !LocalAppManager.getInstance().isRecommendApp((AppItem) item);
	}

	@Override
	public void printLayout() {
		int i = 0;
		for (AppPage page : pages) {
			Log.d("Page", Integer.toString(i++));

			for (AppItem item : page.getItems()) {
				Log.d("Item", item.getAppId());
			}
		}
	}

	private AppPage getPage(int pageIndex) {
		return pages.get(pageIndex);
	}

	@Override
	public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
		AppPage page = getPage(pageIndex);
		page.swapItems(itemIndexA, itemIndexB);
	}

	@Override
	public void moveItemToPreviousPage(int pageIndex, int itemIndex) {
		// On the first page there is no previous page, so the call does nothing.
		int leftPageIndex = pageIndex - 1;

		if (leftPageIndex >= 0) {
			AppPage startpage = getPage(pageIndex);
			AppPage landingPage = getPage(leftPageIndex);

			AppItem item = startpage.removeItem(itemIndex);
			landingPage.addItem(item);
		}
	}

	@Override
	public void moveItemToNextPage(int pageIndex, int itemIndex) {
		int rightPageIndex = pageIndex + 1;

		// On the last page there is no next page, so the call does nothing.
		if (rightPageIndex < pageCount()) {
			AppPage startpage = getPage(pageIndex);
			AppPage landingPage = getPage(rightPageIndex);

			AppItem item = startpage.removeItem(itemIndex);
			landingPage.addItem(item);
		}
	}

	@Override
	public void deleteItem(Object object) {
		AppItem appItem = (AppItem) object;
		// An empty resource type counts as a native package. HTML5 packages are only removed from
		// the local list. Other packages go to the system uninstall screen, with request code 2
		// when the context is an Activity.
		if (TextUtils.isEmpty(appItem.getResourceType()) || appItem.getResourceType().equals("package")) {
			//插件卸载
			if (appItem.isHtml5()) {
				LocalAppManager.getInstance().removeAppItem(appItem);
			} else {
				Uri uri;
				// SSO items are uninstalled by their app id, others by their real app id.
				if (!appItem.isSso()) {
					uri = Uri.parse("package:" + appItem.getRealAppId());
				} else {
					uri = Uri.parse("package:" + appItem.getAppId());
				}
				Intent intent = new Intent(Intent.ACTION_DELETE, uri);
				LocalAppManager.getInstance().setToUninstallApp(appItem);
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(intent, 2);
				} else {
					context.startActivity(intent);
				}
			}
		} else if (appItem.getResourceType().equals("h5url") || appItem.getResourceType().equals("weex")) {
			RequestHelper.appUninstalled(context, appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId());
			LocalAppManager.getInstance().removeAppItem(appItem);
		} else if (appItem.getResourceType().equals("h5plus")) {
			RequestHelper.appUninstalled(context, appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId());
			LocalAppManager.getInstance().removeAppItem(appItem);
			H5PlusAppHelper.deleteApp(context, appItem.getAppId());
		}
		//卸载之后，需要将编辑状态退出
		MessageStringEvent event = new MessageStringEvent("AppFragmenCancelEdit");
		event.setAction("com.evvalio.byod.portal.app.fragment.click.action");
		EventBus.getDefault().post(event);
	}

	@Override
	public int deleteDropZoneLocation() {
		return 2;
	}

	@Override
	public boolean showRemoveDropZone() {
		return true;
	}

	@Override
	public int getPageWidth(int page) {
		return 0;
	}

	@Override
	public Object getItemAt(int page, int index) {
		// Reads the page list directly, without the empty-list fallback used by itemsInPage.
		AppPage appPage = getPage(page);
		return appPage.getItems().get(index);
	}

	@Override
	public boolean disableZoomAnimationsOnChangePage() {
		return true;
	}

	@Override
	public void registerObserver(Observer observer) {
		this.addObserver(observer);
	}

	@Override
	public void unregisterObserver(Observer observer) {
		this.deleteObserver(observer);
	}

	/**
	 * Saves the pages on every observed change and then forwards the data. setChanged is required
	 * because Observable.notifyObservers does nothing while the changed flag is clear.
	 */
	@Override
	public void update(Observable observable, Object data) {
		LocalAppManager.getInstance().saveLocalAppPages();
		setChanged();
		this.notifyObservers(data);
	}

	/**
	 * Connects a Downloader's notifications to one tile. It turns each update into a Message and
	 * handles it on the thread that created this observer, where the views can be touched.
	 */
	class DownloadObserver implements Observer {
		private AppItem appItem;
		private TextView textView;
		private Downloader downloader;
		private ProgressBar progressBar;

		public DownloadObserver(Downloader downloader, AppItem appItem, TextView textView, ProgressBar progressBar) {
			this.textView = textView;
			this.appItem = appItem;
			this.downloader = downloader;
			this.progressBar = progressBar;
		}

		/**
		 * Called when a tile is rebuilt, so later updates reach the views that are currently
		 * shown.
		 */
		public void setView(TextView textView, ProgressBar progressBar) {
			this.textView = textView;
			this.progressBar = progressBar;
		}

		@Override
		public void update(Observable observable, Object data) {
			Downloader download = (Downloader) observable;
			// Captures the state in what and the int progress in arg1 when notified, so the
			// handler works from that snapshot.
			Message message = Message.obtain();
			message.what = download.getState();
			message.arg1 = (int) download.getProgress();
			handler.sendMessage(message);
		}

		// msg.what is the downloader state: 0 downloading, 1 resumed, 2 finished, 3 paused, 4 error
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						textView.setText(R.string.portal_app_downing);
						// The item states set here are 2 while downloading, 3 on resume, 4 when
						// finished and 5 on error; a pause leaves the item state unchanged.
						appItem.setState(2);
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(msg.arg1);
						break;
					case 1:
						textView.setText(R.string.portal_app_contain);
						appItem.setState(3);
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(msg.arg1);
						break;
					case 2:
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setProgress(100);
						appItem.setState(4);
						textView.setText(appItem.getName());
						// The map entry and downloader registration are dropped before acting, so
						// completion is handled once per registered observer.
						if (observerHashMap.containsKey(appItem.getAppId())) {
							observerHashMap.remove(appItem.getAppId());
							downloader.deleteObserver(DownloadObserver.this);
							if (TextUtils.isEmpty(appItem.getResourceType()) || appItem.getResourceType().equals("package")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// The APK path is the output folder and file name joined as
								// strings. From API 24 the read grant is added so the installer
								// can open the content URI.
								intent.setDataAndType(UriUtils.getFileUri(MyApplication.getInstance(), new File(downloader.getOutputFolder() + downloader.getFileName())), "application/vnd.android.package-archive");
								if (Build.VERSION.SDK_INT >= 24) {
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								}
								LocalAppManager.getInstance().addToInstallApp(appItem);
								PackageUtil.getAppVersion(context, appItem.getAppId());
								// Request code 1 marks a new install and 3 an upgrade, alongside 2
								// for uninstall.
								int requestcode = 1;
								if (appItem.isUpgrade()) {
									requestcode = 3;
								}
								if (context instanceof Activity) {
									((Activity) context).startActivityForResult(intent, requestcode);
								} else {
									context.startActivity(intent);
								}
							} else if (appItem.getResourceType().equals("h5plus")) {
								try {
									AppItem it = downloader.getAppItem();
									// When the downloader holds server metadata, its version is
									// copied into the stored item and this item, and null strings
									// become empty. The pages are then saved before the archive is
									// unzipped into the h5plus app root.
									if (it != null) {
										//升级的时候，检查服务端的并更新版本号
										LocalAppManager.getInstance().getAppById(appItem.getAppId()).setVersion(it.getVersion());
										appItem.setVersion(it.getVersion());
										appItem.setName(it.getName() == null ? "" : it.getName());
										appItem.setIconUrl(it.getIconUrl() == null ? "" : it.getIconUrl());
										appItem.setDownloadUrl(it.getDownloadUrl() == null ? "" : it.getDownloadUrl());
										appItem.setSso(it.isSso());
										appItem.setCascadeRemove(it.isAutoDistribute());
										LocalAppManager.getInstance().saveLocalAppPages();
									}
									ZipUtil.unzip(downloader.getOutputFolder() + downloader.getFileName(), H5PlusAppHelper.getAppRoot(context), false);
									// Only when the unpacked app is found installed is it marked
									// installed and reported to the server. The item then returns
									// to state 0, and the download record and file are removed.
									// Any exception is only printed, which leaves the state at 4.
									if (H5PlusAppHelper.appInstalled(context, appItem)) {
										PortalEnv.getInstance().removeVerInfo(appItem.getAppId());
										appItem.setInstalled(true);
										RequestHelper.appInstalled(context, appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId(), appItem.getVersion());
									}
									appItem.setState(0);
									Downloader download = DownloadManager.getInstance().getDownload(appItem.getAppId());
									if (download != null) {
										DownloadManager.getInstance().removeDownload(download);
										download.removePhysicalFile();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						break;
					case 3:
						// A pause resets the bar and drops any pending upgrade. It also removes
						// this observer, so the next view call registers a new one when the
						// download resumes.
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setProgress(0);
						//取消升级
						if (appItem.isUpgrade()) {
							appItem.setUpgrade(false);
							appItem.setNewVersion(null);
						}
						observerHashMap.remove(appItem.getAppId());
						downloader.deleteObserver(DownloadObserver.this);
						break;
					case 4:
						// An error shows the error text, drops any pending upgrade and detaches,
						// so a retry goes through a fresh observer.
						textView.setText(R.string.portal_app_err);
						appItem.setState(5);
						if (observerHashMap.containsKey(appItem.getAppId())) {
							observerHashMap.remove(appItem.getAppId());
						}
						if (appItem.isUpgrade()) {
							appItem.setUpgrade(false);
							appItem.setNewVersion(null);
						}
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setProgress(0);
						downloader.deleteObserver(DownloadObserver.this);
						break;
				}
			}
		};
	}

	/**
	 * Finds this app's tile and sends LocalAppManager an ItemChange with code 3 for it. The break
	 * leaves only the inner loop, so if the id is on several pages the last such page wins.
	 * Nothing is sent when pages are empty or the id is not found.
	 */
	public void setChanges(){
		if(pages != null && pages.size() > 0){
			int pageInt = -1;
			int itemInt = -1;
			for(int i=0;i<pages.size();i++){
				if(pages.get(i).getItems() != null){
					for(int j=0;j<pages.get(i).getItems().size();j++){
						AppItem item = pages.get(i).getItems().get(j);
						if(!TextUtils.isEmpty(item.getAppId()) && item.getAppId().equals("com.evvalio.apps.processcenter.android")){
							pageInt = i;
							itemInt = j;
							break;
						}
					}
				}
			}
			if(pageInt!= -1&&itemInt!= -1){
				LocalAppManager.getInstance().notifyDataSetChanged(new ItemChange(getItem(pageInt,itemInt),3));
			}
		}
	}

}
