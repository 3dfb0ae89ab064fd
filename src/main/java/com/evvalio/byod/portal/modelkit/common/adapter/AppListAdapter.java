/*
 * Binds AppItem rows of an app catalogue list: icon, name, version, size, an expandable
 * description, a background image and one action button. The button's label and click behaviour
 * come from, in order, an active Downloader for the app, the locally recorded app in
 * LocalAppManager, a saved partial-download entry in SharedPreferences, and finally whether the
 * package is installed on the device. ViewClickListener is both the button's click handler and a
 * java.util.Observer of a Downloader. It forwards state and progress through its own Handler,
 * which restyles the row. One listener per downloader id is kept and repointed to whichever
 * recycled row shows that app, so getView first detaches the observer stored in the row's tags
 * from the previous bind.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.util.LogUtil;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modelkit.common.util.SimpleImageLoaderListener;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.UriUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListAdapter extends ArrayAdapter<AppItem> {

	private final String TAG = AppListAdapter.class.getSimpleName();


	/**
	 * One listener per downloader id, reused across binds so a download keeps a single observer
	 * object whose view and item are repointed by setView.
	 */
	HashMap<String, ViewClickListener> listenerMap = new HashMap<String, ViewClickListener>();
	/**
	 * Keys of the form "appId:version" already written to MessageDao; it lives only as long as
	 * this adapter, so a new adapter instance can insert the same upgrade message again.
	 */
	private final HashSet<String> upgradeMessageKeys = new HashSet<String>();
	public AppListAdapter(Context context) {
		// ArrayAdapter fills lblAppName with the item's toString(); getView overwrites that text
		// with the app name.
		super(context, R.layout.item_app, R.id.lblAppName );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		long strat = System.currentTimeMillis();
		// super.getView inflates item_app or reuses convertView, so the returned row may still
		// carry the holder, downloader and observer tags of a previous bind.
		View view = super.getView(position, convertView, parent);
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		Downloader downloader = (Downloader) view.getTag(R.id.downloader);

		if (downloader != null) {
			// A shared observer already moved to another row stays attached for that row.
			ViewClickListener oldObserver = (ViewClickListener) view.getTag(R.id.download_observer);
			if (oldObserver != null && oldObserver.view == view) {
				downloader.deleteObserver(oldObserver);
			}
			view.setTag(R.id.download_observer, null);
			// Clearing both tags means that, after this bind, the row only tracks the downloader
			// registered below, if any.
			view.setTag(R.id.downloader, null);
		}

		// The holder is built once per inflated row; the shared expand click listener is attached
		// only here because it finds its row through the holder at click time.
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.imgApp = (ImageView) view.findViewById(R.id.imgApp);
			viewHolder.lblAppName = (TextView) view.findViewById(R.id.lblAppName);
			viewHolder.lblVersion = (TextView) view.findViewById(R.id.lblVersion);
			viewHolder.lblSizeKey = (TextView) view.findViewById(R.id.lblSizeKey);
			viewHolder.lblSize = (TextView) view.findViewById(R.id.lblSize);
			viewHolder.lblDescription = (TextView) view.findViewById(R.id.lblDescription);
			viewHolder.btnInstall = (TextView) view.findViewById(R.id.btnInstall);
			viewHolder.lblProgressText = (TextView) view.findViewById(R.id.download_text);
			viewHolder.lblProgressBar = (ProgressBar) view.findViewById(R.id.progress);
			viewHolder.descriptionMore = (ImageView) view.findViewById(R.id.Description_more);
			viewHolder.descriptionMore.setOnClickListener(clickListener);
			viewHolder.bg = (ImageView) view.findViewById(R.id.img_bg);
			view.setTag(viewHolder);
		}
		// Kept so ensureExpandView and the expand click can look up the expanded flag in expaned
		// by list position.
		viewHolder.position = position;
		final AppItem appItem = getItem(position);
		// 显示Icon
		PortalImageLoader.getInstance().displayImage(getContext(),
				appItem.getIconUrl(), viewHolder.imgApp);
		// 显示名称、版本
		viewHolder.lblAppName.setText(appItem.getName());
		viewHolder.lblVersion.setText(appItem.getVersion());
		// 大小为0时
		if (appItem.getSize() == 0) {
			// 大小文本和值都不显示
			viewHolder.lblSizeKey.setVisibility(View.GONE);
			// The size text is still set while hidden, so a recycled row never keeps another app's
			// size.
			viewHolder.lblSize.setText(StringUtil.longToSize(appItem.getSize()));
			viewHolder.lblSize.setVisibility(View.GONE);
		} else {
			viewHolder.lblSizeKey.setVisibility(View.VISIBLE);
			// 大小显示
			viewHolder.lblSize.setText(StringUtil.longToSize(appItem.getSize()));
			viewHolder.lblSize.setVisibility(View.VISIBLE);

		}
		// 显示描述
		viewHolder.lblDescription.setText(Html.fromHtml(appItem.getDescription().replace("\n", "<br />")));

		// A memory-cache hit is shown synchronously. On a miss the default background is shown
		// first and the image loads asynchronously, with the URL stored as the view's tag.
		Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(MyApplication.getInstance().toImageLoaderKey(appItem.getImageUrl()));
		if (bitmap == null) {
			viewHolder.bg.setImageResource(R.drawable.app_bg_defualt);
			if (!TextUtils.isEmpty(appItem.getImageUrl())) {
				viewHolder.bg.setTag(appItem.getImageUrl());
				ImageLoader.getInstance().displayImage(appItem.getImageUrl(),
						viewHolder.bg, SimpleImageLoaderListener.getInstance());
			}
		} else {
			viewHolder.bg.setImageBitmap(bitmap);
		}
		// On tablets the description is fixed at two lines and cannot be expanded.
		if (PortalEnv.getInstance().getDevice().isTable()) {
			viewHolder.descriptionMore.setVisibility(View.GONE);
			viewHolder.lblDescription.setLines(2);
		} else {
			// The layout is null when the TextView has not yet been laid out, as on a first bind,
			// so the expand check is deferred to the next global layout.
			Layout layout =  viewHolder.lblDescription.getLayout();
			if (layout!=null){
				ensureExpandView(viewHolder);
			}else{
				//防止layout为null 的情况
				viewHolder.lblDescription.setMaxLines(2);
				final TextView textAbstract=viewHolder.lblDescription;
				viewHolder.descriptionMore.setVisibility(View.GONE);
				viewHolder.lblDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The holder is looked up again through the row root, two parents up,
						// because by the time layout runs the row may have been rebound to another
						// position. The listener is removed before use so it runs once.
						ViewHolder vh=(ViewHolder) ((View)textAbstract.getParent().getParent()).getTag();
						textAbstract.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						ensureExpandView(vh);
					}
				});
			}
		}


		// 下载进度控件
		downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
		// The downloader is looked up fresh for this app after the previous bind's one was
		// detached above.
		AppItem installedAppItem = LocalAppManager.getInstance().getAppById(appItem.getAppId());

		// 如果当前正在下载，则设置为下载进度条可以显示
		if (downloader != null && downloader.getState() != 2) {
			((View) viewHolder.lblProgressBar.getParent()).setVisibility(View.VISIBLE);
			((View) viewHolder.lblSize.getParent()).setVisibility(View.GONE);
		} else {
			((View) viewHolder.lblProgressBar.getParent()).setVisibility(View.GONE);
			((View) viewHolder.lblSize.getParent()).setVisibility(View.VISIBLE);
		}
		// 安装按钮设置
		viewHolder.btnInstall.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
		// States 0, 1 and 2 pick the label and background; any other state leaves the button text
		// and background as they were.
		if (downloader != null) {
			// 如果当前任务正在下载，则显示暂停按钮
			if (downloader.getState() == 0) {
				viewHolder.btnInstall.setText("暂停");
				viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_drawable_1e9fe3_transfer);
				viewHolder.btnInstall.setTextColor(MyApplication.getInstance()
						.getResources().getColor(R.color.downloading_color));

				viewHolder.lblProgressBar.setProgress((int) (downloader.getProgress()));
				viewHolder.lblProgressText.setText(downloader.getProgress() + "%");
			} else if (downloader.getState() == 1) {
				viewHolder.btnInstall.setText("继续下载");
				viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_green);
				viewHolder.lblProgressBar.setProgress((int) (downloader.getProgress()));
				viewHolder.lblProgressText.setText((int) (downloader.getProgress()) + "%");
			} else if (downloader.getState() == 2) {
				viewHolder.btnInstall.setText("安装");
				viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_green);
			}

			// When a listener for this download already exists, it is repointed here.
			// java.util.Observable's addObserver skips an observer that is already registered, so
			// re-adding it on each bind does not multiply updates.
			ViewClickListener listener = listenerMap.get(downloader.getId());
			if (listener == null) {
				listener = new ViewClickListener(appItem, view);
				listenerMap.put(downloader.getId(), listener);
			} else
				listener.setView(view, appItem);
			downloader.addObserver(listener);
			// These tags let the next bind of this row detach the observer before showing another
			// app.
			view.setTag(R.id.downloader, downloader);
			view.setTag(R.id.download_observer, listener);
			viewHolder.btnInstall.setOnClickListener(listener);
		} else {
			if (installedAppItem != null) {
				// Versions are compared as exact strings, so "1.0" and "1.0.0" count as different
				// and lead to Upgrade.
				if (installedAppItem.getVersion().equals(appItem.getVersion())) {
					// 版本号无变化直接显示安装完成。
					viewHolder.btnInstall.setText("已安装");
					viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_gray);
					viewHolder.btnInstall.setOnClickListener(null);
				} else {
					viewHolder.btnInstall.setText("升级");
					viewHolder.btnInstall.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
					viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_yellow);
					viewHolder.btnInstall.setOnClickListener(new ViewClickListener(appItem, view));
					// 升级消息加入消息中心
					MessageModel messageModel = new MessageModel();
					// Each bind builds a message with a new random id, but the key check below
					// lets only the first one for an app and version reach the database.
					messageModel.setId(UUID.randomUUID().toString());
					messageModel.setMsgTitle(appItem.getName());
					messageModel.setAppItem(appItem);
					messageModel.setAppId(appItem.getAppId());

					JSONObject msgContent = new JSONObject();
					try {
						msgContent.put("appName", appItem.getName());
						msgContent.put("appVersion", appItem.getVersion());
						msgContent.put("appDownloadUrl", appItem.getDownloadUrl());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					messageModel.setMsgContent(msgContent.toString());
					messageModel.setMsgStatus(2);
					messageModel.setMsgType(2);
					messageModel.setMsgTime(new Date());
					// The message is inserted only once per app and version for this adapter,
					// even though the row may be bound many times while the versions differ.
					if (upgradeMessageKeys.add(appItem.getAppId() + ":" + appItem.getVersion()))
						MessageDao.getInstance(getContext()).insertMessage(messageModel);
				}
			} else {

				// The "downLoadInfo" preferences map an app id to a JSON record with downloadSize
				// and total. An entry there means a download was left part-way, so the row is
				// shown as paused with its saved percentage.
				SharedPreferences sp = getContext().getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);
				String saveState = sp.getString(appItem.getAppId(), null);
				if (saveState!=null){
					//存在断点续传
					//给用户一个暂停状态
					try {
						com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(saveState);
						long downloadSize = jsonObject.getLong("downloadSize");
						int total = jsonObject.getIntValue("total");
						// Example: downloadSize 3,000,000 and total 12,000,000 give 0.25 × 100 =
						// 25%. With total 0 the float division gives Infinity or NaN, which cast
						// to int become Integer.MAX_VALUE or 0.
						int downloadProgress = (int)((float)downloadSize/(float)total*100);
						((View) viewHolder.lblProgressBar.getParent()).setVisibility(View.VISIBLE);
						((View) viewHolder.lblSize.getParent()).setVisibility(View.GONE);

						viewHolder.btnInstall.setText("继续下载");
						viewHolder.btnInstall.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
						viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_green);
						viewHolder.btnInstall.setOnClickListener(new ViewClickListener(appItem, view));
						viewHolder.lblProgressBar.setProgress(downloadProgress);
						viewHolder.lblProgressText.setText(downloadProgress+ "%");
					} catch (com.alibaba.fastjson.JSONException e) {
						// An unparsable record is deleted synchronously, so the next bind falls
						// through to the install or installed check.
						sp.edit().remove(appItem.getAppId()).commit();
					}
				}else {
					// SSO apps always get the Install button, whether or not the package is
					// present.
					if (appItem.isSso() || !PackageUtil.appInstalled( getContext(), appItem )) {
						// 显示安装按钮
						viewHolder.btnInstall.setText("安装");
						viewHolder.btnInstall.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
						viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_green);
						viewHolder.btnInstall.setOnClickListener(new ViewClickListener(appItem, view));

					} else {
						viewHolder.btnInstall.setText("已安装");
						viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_gray);
						viewHolder.btnInstall.setOnClickListener(null);
					}
				}

			}
		}
		// Logs how long this bind took in milliseconds.
		LogUtil.d(TAG,"getView->position->"+position+":"+(System.currentTimeMillis()- strat));
		return view;
	}
	/**
	 * 确保 介绍文本 和 按钮显示 。
	 */
	private void ensureExpandView(ViewHolder vh){
		// Needs a non-null layout. Expanded positions show up to 100 lines with no more button;
		// collapsed ones show two lines, plus the button when the text does not fit.
		Layout layout = vh.lblDescription.getLayout();
		boolean isExpand =  expaned.get(vh.position, false);
		// A last visible line with ellipsized characters means the text was cut; a line count
		// above 2 catches layouts measured before maxLines was reduced.
		boolean isEllips = layout.getEllipsisCount(layout.getLineCount() -1) > 0;
		if (isExpand){
			vh.lblDescription.setMaxLines(100);
			vh.descriptionMore.setVisibility(View.GONE);
		}
		else {
			vh.lblDescription.setMaxLines(2);
			if (isEllips || layout.getLineCount() > 2){
				vh.descriptionMore.setVisibility(View.VISIBLE);
			}else {
				vh.descriptionMore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Expanded flags keyed by list position; nothing here resets a flag, so a position stays
	 * expanded for the life of the adapter.
	 */
	SparseBooleanArray expaned = new SparseBooleanArray();
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The more button sits two levels below the row root, whose tag is the holder.
			View vv = (View) v.getParent().getParent();
			ViewHolder vh = (ViewHolder) vv.getTag();
			expaned.put(vh.position, true);
			vh.descriptionMore.setVisibility(View.GONE);
			vh.lblDescription.setMaxLines(100);

		}
	};
	/**
	 * 判断文本是否超过两行
	 */
	private boolean isTextHeightOverView(TextView tv, String text) {
		// Lays the text out with a StaticLayout at the view's measured content width and reports
		// more than two lines. A negative width, for example when padding exceeds the measured
		// width, returns false.
		boolean isOver = false;
		TextPaint paint = tv.getPaint();
		int width = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
		if (width >= 0) {
			StaticLayout layout = new StaticLayout(text, paint, width,
					Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			int line = layout.getLineCount();
			if (line > 2) {
				isOver = true;
			}
		}
		return isOver;
	}
	/**
	 * Cached child views of one row, plus the position the row was last bound to.
	 */
	private static class ViewHolder {
		ImageView imgApp;
		TextView lblAppName;
		TextView lblVersion;
		TextView lblSize;
		TextView lblSizeKey;
		TextView lblDescription;
		TextView btnInstall;
		ImageView descriptionMore;
		TextView lblProgressText;
		ProgressBar lblProgressBar;
		ImageView bg;
		int position;
	}

	/**
	 * Its view, holder and item are all repointed by setView, so clicks and progress updates
	 * always act on the row currently showing this download.
	 */
	public class ViewClickListener implements View.OnClickListener, Observer {
		private View view;
		private ViewHolder viewHolder;
		private AppItem appItem;

		public ViewClickListener(AppItem appItem, View v) {
			this.appItem = appItem;
			this.view = v;
			viewHolder = (ViewHolder) v.getTag();
		}

		/**
		 * Called from getView only when a downloader exists. For an active download (state 0) it
		 * also registers itself and tags the row as getView does.
		 */
		public void setView(View v, AppItem item) {
			this.view = v;
			this.appItem = item;
			viewHolder = (ViewHolder) v.getTag();

			Downloader d = DownloadManager.getInstance().getDownload(
					appItem.getAppId());
			if (d.getState() == 0) {
				d.addObserver(this);
				view.setTag(R.id.downloader, d);
				view.setTag(R.id.download_observer, this);
			}
		}

		@Override
		public void onClick(View v) {
			// HTML5 apps have nothing to download: a click only records the app locally, marks it
			// installed and refreshes the list.
			if (appItem.isHtml5()) {
				if (!LocalAppManager.getInstance().containsApp(
						appItem)) {
					LocalAppManager.getInstance().addAppItem(
							appItem);
					appItem.setInstalled(true);
					notifyDataSetChanged();
				}
			} else {

				Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
				appItem.setState(2);
				if (downloader != null) {
					// 暂停
					if (downloader.getState() == 0) {
						// The row and button stay disabled until the handler sees state 100, which
						// re-enables them unless the item state is 4.
						view.setEnabled(false);
						viewHolder.btnInstall.setClickable(false);
						viewHolder.btnInstall.setText("正在暂停");
						viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_gray);
						appItem.setState(3);
						downloader.pause();
					}
					// 等待下载或者暂停,继续下载
					else if (downloader.getState() == 1) {
						view.setEnabled(false);
						viewHolder.btnInstall.setText("正在开始");
						viewHolder.btnInstall.setClickable(false);
						// As in getView, the row is tagged with the downloader and this observer
						// so a later rebind can detach them.
						downloader.addObserver(this);
						view.setTag(R.id.downloader, downloader);
						view.setTag(R.id.download_observer, this);

						if (!LocalAppManager.getInstance().containsApp(
								appItem)) {
							LocalAppManager.getInstance().addAppItem(
									appItem);
						} else {
							LocalAppManager.getInstance()
									.updateAppItem(appItem);
						}
						appItem.setState(2);
						downloader.resume();
					} else if (downloader.getState() == 2) {
						// 开始安装
						Intent mIntent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK allows the installer to be started from a context that is not
						// an Activity.
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The APK path is the default download folder followed by the app id and
						// ".apk".
						mIntent.setDataAndType(
								UriUtils.getFileUri(MyApplication.getInstance(),new File(
										DownloadManager.getDefaultDownloadFolder(getContext())
												+ appItem.getAppId()
												+ ".apk")),
								"application/vnd.android.package-archive");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上
							mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
						}
						// State 4 keeps the state-100 handling from turning the button back into a
						// continue button.
						appItem.setState(4);
						view.getContext().startActivity(mIntent);
					}
				} else {
					URL uri = DownloadManager.verifyURL(appItem.getDownloadUrl());
					// verifyURL returning null means the click does nothing.
					if (uri != null) {
						SharedPreferences sp = getContext().getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);
						String saveState = sp.getString(appItem.getAppId(), null);
						// A saved partial record resumes from its byte count; if it cannot be
						// parsed, the download starts from zero below.
						if (saveState!=null){
							try {
								com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(saveState);
								long downloadSize = jsonObject.getLong("downloadSize");
								downloader=DownloadManager.getInstance()
										.createDownload(getContext(),
												appItem.getAppId(), uri,
												DownloadManager
														.getDefaultDownloadFolder(getContext()),
												DownloadManager.getFileName(appItem
														.getAppId()),downloadSize,appItem);
							} catch (com.alibaba.fastjson.JSONException e) {
							}
						}
						if (downloader==null){
							downloader = DownloadManager
									.getInstance()
									.createDownload(getContext(),
											appItem.getAppId(), uri,
											DownloadManager
													.getDefaultDownloadFolder(getContext()),
											DownloadManager.getFileName(appItem
													.getAppId()),0,appItem);
						}
						// Sizes above Integer.MAX_VALUE bytes wrap when cast to int.
						downloader.setFileSize((int) appItem.getSize()); // 设置文件大小
						downloader.download();
						if (LocalAppManager.getInstance().containsApp(
								appItem)) {
							AppItem itemIn = LocalAppManager.getInstance().getAppById(
									appItem.getAppId());
							// An app already present and installed is marked as upgrading to this
							// catalogue version.
							if (itemIn.isInstalled()) {
								itemIn.setUpgrade(true);
								itemIn.setNewVersion(appItem.getVersion());
							}
							itemIn.setState(2);
						} else {
							LocalAppManager.getInstance().addAppItem(appItem);
						}
						// Registered after download() is called, so updates sent before this line
						// are not seen by this listener.
						downloader.addObserver(this);
						view.setTag(R.id.downloader, downloader);
						view.setTag(R.id.download_observer, this);
					}
				}
			}
		}

		@Override
		public void update(Observable o, Object data) {
			// Updates can come from the downloader's thread, so they are posted to the handler
			// rather than touching views here. Rows that are not shown are skipped and get their
			// state back from getView when bound again.
			if(view != null && view.isShown()) {
				Downloader d = (Downloader) o;
				int state = d.getState();
				Message msg = handler.obtainMessage();
				msg.what = state;
				msg.arg1 = (int)d.getProgress();
				handler.sendMessage(msg);
			}
		}


		/**
		 * Each listener owns a Handler bound to the Looper of the thread that created it, the one
		 * calling getView. handleMessage uses whatever view holder the listener points to when the
		 * message arrives.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				// msg.what carries the downloader state and msg.arg1 the progress, truncated to
				// int.
				switch (msg.what) {
				case 4:
					viewHolder.btnInstall.setText(viewHolder.btnInstall.getContext().getString(R.string.try_again));
					viewHolder.btnInstall.setTextColor(MyApplication .getInstance().getResources().getColor(R.color.white));
					viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_green);
					viewHolder.btnInstall.setOnClickListener(ViewClickListener.this);
					((View) viewHolder.lblProgressBar.getParent()).setVisibility(View.GONE);
					((View) viewHolder.lblSize.getParent()).setVisibility(View.VISIBLE);
					break;
				case 1:
					viewHolder.btnInstall.setText(viewHolder.btnInstall.getContext().getString(R.string.do_pause));
					viewHolder.btnInstall.setTextColor(MyApplication .getInstance().getResources().getColor(R.color.white));
					viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_gray);
					viewHolder.btnInstall.setOnClickListener(ViewClickListener.this);
					((View) viewHolder.lblProgressBar.getParent()).setVisibility(View.VISIBLE);
					((View) viewHolder.lblSize.getParent()).setVisibility(View.GONE);
					viewHolder.lblProgressBar.setProgress(msg.arg1);
					viewHolder.lblProgressText.setText(msg.arg1 + "%");
					break;
				case 0:
					viewHolder.btnInstall.setText(viewHolder.btnInstall.getContext().getString(R.string.do_pause1));
					viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_drawable_1e9fe3_transfer);
					viewHolder.btnInstall.setTextColor(MyApplication .getInstance().getResources().getColor(R.color.downloading_color));

					viewHolder.btnInstall.setOnClickListener(ViewClickListener.this);
					((View) viewHolder.lblProgressBar.getParent()).setVisibility(View.VISIBLE);
					((View) viewHolder.lblSize.getParent()).setVisibility(View.GONE);
					viewHolder.lblProgressBar.setProgress(msg.arg1);
					viewHolder.lblProgressText.setText(msg.arg1 + "%");
					break;
				case 3:
					viewHolder.btnInstall.setText(viewHolder.btnInstall.getContext().getString(R.string.install));
					viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_green);
					viewHolder.btnInstall.setTextColor(MyApplication .getInstance().getResources().getColor(R.color.white));
					viewHolder.btnInstall.setOnClickListener(ViewClickListener.this);
					((View) viewHolder.lblProgressBar.getParent()).setVisibility(View.GONE);
					((View) viewHolder.lblSize.getParent()).setVisibility(View.VISIBLE);
					break;
				// Re-enables the row and button disabled by a pause click and offers continue,
				// unless the installer has already been launched (item state 4).
				case 100:
					if (4 != appItem
							.getState()) {
						view.setEnabled(true);
						viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_green);
						viewHolder.btnInstall.setClickable(true);
						viewHolder.btnInstall.setText(viewHolder.btnInstall.getContext().getString(R.string.do_continue));
						viewHolder.btnInstall.setTextColor(MyApplication .getInstance().getResources().getColor(R.color.white));
					}
					break;
				default:
					// Any state without its own case shows the complete label, hides progress and
					// sets the item state to 4.
					viewHolder.btnInstall.setText(viewHolder.btnInstall.getContext().getString(R.string.do_complete));
					viewHolder.btnInstall.setBackgroundResource(R.drawable.bg_round_corner_green);
					viewHolder.btnInstall.setTextColor(MyApplication .getInstance().getResources().getColor(R.color.white));
					((View) viewHolder.lblProgressBar.getParent()).setVisibility(View.GONE);
					((View) viewHolder.lblSize.getParent()).setVisibility(View.VISIBLE);
					appItem.setState(4);
				}
			};
		};
	}

}
