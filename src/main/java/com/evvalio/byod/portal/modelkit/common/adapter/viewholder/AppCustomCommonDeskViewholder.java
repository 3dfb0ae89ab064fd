package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.AppCustomRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.util.PixelUtil;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modelkit.work.AppCustomActivity;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.flyco.roundview.RoundTextView;
import com.flyco.tablayout.utils.UnreadMsgUtils;

/**
 * Holder for one app tile on the customise screen; what tapping it does depends on edit mode and
 * whether the item is already a common app.
 */
public class AppCustomCommonDeskViewholder extends RecyclerView.ViewHolder {

    FrameLayout applay;
    TextView label;
    ImageView iconDelete, iconAdd, iconUpdate, iconDown;

    ImageView icon;
    ProgressBar progressBar;
    RoundTextView redLay;
    AppCustomRecylerAdapter adapter;
    private Context context;
    
    public AppCustomCommonDeskViewholder(View itemView, Context context, AppCustomRecylerAdapter recylerAdapter) {
        super(itemView);
        applay = (FrameLayout) itemView.findViewById(R.id.app_lay);
        icon = (ImageView) itemView.findViewById(R.id.imgApp);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressDownloading);
        label = (TextView) itemView.findViewById(R.id.lblAppName);
        iconDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
        iconAdd = (ImageView) itemView.findViewById(R.id.imgAdd);
        iconUpdate = (ImageView) itemView.findViewById(R.id.imgUpdate);
        iconDown = (ImageView) itemView.findViewById(R.id.imgDown);
        redLay = (RoundTextView)itemView.findViewById(R.id.rtv_msg_tip);
        this.context = context;
        adapter = recylerAdapter;
    }

    public void bindData(final AppItem appItem, int itemPointer) {
    	iconDelete.setVisibility(View.GONE);
    	iconAdd.setVisibility(View.GONE);
        iconUpdate.setVisibility(View.GONE);
        iconDown.setVisibility(View.GONE);
        // In edit mode tapping adds or removes a common app; outside edit mode it opens the app
        // and shows update, download and badge state.
        if (adapter.isEdit()) {
        	
        	boolean common = false;
        	
        	// Positions 1 up to editItems.size() count as the common section; position 0 is left
        	// out, so itemPointer 3 with 3 edit items sets common.
        	if (itemPointer-1 <= adapter.getEditItems().size()-1) {
        		common = true;
        	}
        	
        	if (common) {
        		// isEdit() is already true at this point, so this inner else branch never runs.
        		if (adapter.isEdit()) {
        			iconDelete.setVisibility(View.VISIBLE);
        			iconDelete.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					adapter.editDeleteCommonItem(appItem);
        				}
        			});
        			applay.setOnClickListener(new View.OnClickListener() {
	            		               		            	
	                    @Override
	                    public void onClick(View v) {
	                		if (context instanceof AppCustomActivity) {
	                			adapter.editDeleteCommonItem(appItem);
	                		}
	                    }
	                });
        		} else {
        			applay.setOnClickListener(new View.OnClickListener() {
	            		                    
	                    @Override
	                    public void onClick(View v) {
	                		if (context instanceof AppCustomActivity) {
	                			((AppCustomActivity)context).onAppClick(appItem);
	                		}
	                    
	                    }
	                });
        		}
				
			} else {
				// Outside the common section, the icon shows delete if the app is already in
				// editItems and add if it is not.
				if (adapter.getEditItems().contains(appItem)) {
					if (adapter.isEdit()) {
						iconAdd.setVisibility(View.GONE);
						iconDelete.setVisibility(View.VISIBLE);
						applay.setOnClickListener(new View.OnClickListener() {
		            		               		            	
		                    @Override
		                    public void onClick(View v) {
		                		if (context instanceof AppCustomActivity) {
		                			adapter.editDeleteCommonItem(appItem);
		                		}
		                    }
		                });
					} else {
						applay.setOnClickListener(new View.OnClickListener() {
		            		                    
		                    @Override
		                    public void onClick(View v) {
		                		if (context instanceof AppCustomActivity) {
		                			((AppCustomActivity)context).onAppClick(appItem);
		                		}
		                    
		                    }
		                });
					}
				} else {
					if (adapter.isEdit()) {
						iconAdd.setVisibility(View.VISIBLE);
						iconDelete.setVisibility(View.GONE);
						applay.setOnClickListener(new View.OnClickListener() {
		            		               		            	
		                    @Override
		                    public void onClick(View v) {
		            			adapter.editAddCommonItem(appItem);
		                    }
		                });
					} else {
						applay.setOnClickListener(new View.OnClickListener() {
		            		                    
		                    @Override
		                    public void onClick(View v) {
		                		if (context instanceof AppCustomActivity) {
		                			((AppCustomActivity)context).onAppClick(appItem);
		                		}
		                    
		                    }
		                });
					}
				}
			}
			
		} else {
			// INVISIBLE rather than GONE keeps the delete icon's space, so the layout does not
			// shift between modes.
			iconDelete.setOnClickListener(null);
			iconDelete.setVisibility(View.INVISIBLE);
			
			
	        // An empty resource type is handled the same as "package" and "h5plus"; HTML5 items
	        // skip the install checks.
	        if (TextUtils.isEmpty(appItem.getResourceType()) || appItem.getResourceType().equals("package") || appItem.getResourceType().equals("h5plus")) {
	            if (!appItem.isHtml5()) {
	                if (PackageUtil.appInstalled(MyApplication.getInstance(), appItem)) {
                        //已安装的显示更新按钮
                        AppItem oi = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
                        AppItem loi = LocalAppManager.getInstance().getAppById(appItem.getAppId());
                        String realAppId = TextUtils.isEmpty(appItem.getRealAppId())?appItem.getAppId():appItem.getRealAppId();
                        // Update is shown only when a newer entry and a local entry both exist and
                        // differ in version, except for a "package" app whose installed version
                        // already equals the newer one.
                        if (!(!TextUtils.isEmpty(appItem.getResourceType()) &&
								appItem.getResourceType().equals("package") &&
								oi != null &&
								oi.getVersion().equals(PackageUtil.getAppVersion(MyApplication.getInstance(), realAppId)))
								&& oi != null && loi != null && (
								!oi.getVersion().equals(loi.getVersion())
						)
						) {
	                        iconUpdate.setVisibility(View.VISIBLE);
	                    }
	                } else {
	                    //未安装的显示重新下载按钮
	                    iconDown.setVisibility(View.VISIBLE);
	                }
	            }
	        } else if (appItem.getResourceType().equals("h5url")) {
	            AppItem newInfo = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
	            if (newInfo != null && !newInfo.getVersion().equals(appItem.getVersion())) {
	                iconUpdate.setVisibility(View.VISIBLE);
	            }
	        }else if (appItem.getResourceType().equals("weex")) {
	            AppItem newInfo = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
	            if (newInfo != null && !newInfo.getVersion().equals(appItem.getVersion())) {
	                iconUpdate.setVisibility(View.VISIBLE);
	            }
	        }
	        
	        applay.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                
	                if (context instanceof AppCustomActivity) {
	                    ((AppCustomActivity)context).onAppClick(appItem);
	                }
	            }
	        });
	        
		}
        
        // The download is looked up before the badge and icon are set, and is used further down
        // for progress.
        Downloader download = DownloadManager.getInstance().getDownload(appItem.getAppId());
        if (!TextUtils.isEmpty(appItem.getAppId()) && appItem.getAppId().equals("com.evvalio.apps.processcenter.android")) {
            redLay.setVisibility(View.VISIBLE);

            // The badge on this app counts workbench messages of type 2 and shows at most 99.
            int processMessageCount = MessageDao.getInstance(context).listMessageCountByAppId("com.evvalio.apps.workbench", 2);
            if (processMessageCount == 0){
                redLay.setVisibility(View.GONE);
            } else if (processMessageCount<=99) {
                UnreadMsgUtils.show(redLay , processMessageCount);
            } else {
                UnreadMsgUtils.show(redLay , 99);
            }
        } else {
            redLay.setVisibility(View.GONE);
        }
        
        // On tablets the icon is enlarged to 60x55 dp and the label text set to 14.
        if (PortalEnv.getInstance().getDevice().isTable()) {
        	ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
        	layoutParams.height = PixelUtil.dip2px(context, 55);
        	layoutParams.width = PixelUtil.dip2px(context, 60);
        	icon.setLayoutParams(layoutParams);
        	label.setTextSize(14);
		}
        
        //根据实际数据绑定数据
        Uri uri = Uri.parse(appItem.getIconUrl());
        // An icon URL with a sid parameter has that value swapped for the current session sid;
        // note replaceAll reads the old sid as a regex.
        String sid = uri.getQueryParameter("sid");

        if(sid == null) {
            PortalImageLoader.getInstance().displayImage(context, appItem.getIconUrl(), icon);
        }else {
            PortalImageLoader.getInstance().displayImage(context, appItem.getIconUrl().replaceAll(sid, PortalEnv.getInstance().getSid()), icon);
        }

        label.setTag("text");
        label.setText(appItem.getName());
        progressBar.setVisibility(View.INVISIBLE);

        // Any state other than 2 counts as in progress; one observer per appId is kept in the
        // static map and re-pointed at this holder's views when the holder is reused.
        if (download != null && download.getState() != 2) {
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            AppCustomRecylerAdapter.DownloadObserver observer = AppCustomRecylerAdapter.observerHashMap.get(appItem.getAppId());
            if (observer != null) {
                observer.setView(label, progressBar);
            } else {
                observer = adapter.new DownloadObserver(download, appItem, label, progressBar);
                AppCustomRecylerAdapter.observerHashMap.put(appItem.getAppId(), observer);
                download.addObserver(observer);
            }

            progressBar.setProgress((int) download.getProgress());
            // This overrides the app name set just above while a download is running.
            label.setText(R.string.portal_app_downing);
        }

        //显示暂停下载
        if (appItem.isDownloadPause()) {
            label.setText(R.string.portal_app_contain);
            if (download != null) {
                progressBar.setProgress((int) download.getProgress());
            } else {
                // With no live download, paused progress is read back from the saved
                // "downLoadInfo" prefs; a total of 0 leaves the progress as it is.
                SharedPreferences sp = context.getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);
                String info = sp.getString(appItem.getAppId(), null);
                if (info != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(info);
                        long downloadSize = jsonObject.getLong("downloadSize");
                        int total = jsonObject.getIntValue("total");
                        // Progress is computed in long, so a large downloadSize cannot overflow;
                        // for example 512 of 2048 gives 25.
                        if (total > 0) {
                            progressBar.setProgress((int) (downloadSize*100L/total));
                        }
                    } catch (JSONException ignored) {
                    }

                }

            }
        }
        
        // Long-press opens edit mode unless the work tab preference is "2".
        if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
			applay.setOnLongClickListener(null);
		} else {
			applay.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					adapter.openEdit();
					return true;
				}
			});
		}
        
    }
    
    
    /**
     * Every app except a recommended one can be edited.
     */
    public boolean isEditable(AppItem appItem) {
    	return !LocalAppManager.getInstance().isRecommendApp(appItem);
    }

}
