/*
 * Renders the portal header of AppRecylerAdapter either as a multi-page BGABanner or as one top
 * image, depending on PortalEnv's banner settings at bind time. bindData parses the banner config
 * JSON into parallel image and link lists and passes them to loadData, which sets the page adapter
 * and the click delegate. Without a config, bindData loads the single banner URL and resizes the
 * top image to the bitmap's aspect ratio. Taps open ActivityCordovaWeb with the link, after the
 * link's sid value has been swapped for the portal's sid.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.AppRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWeb;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.PortalEnv;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps both header views; bindData shows one and hides the other.
 */
public class BgabannerViewholder extends RecyclerView.ViewHolder {
    ImageView topImageView;
    BGABanner bannerView;

    private Context mContext;
    AppRecylerAdapter adapter;

    /**
     * Created on the constructing thread's Looper; the layout changes posted to it run there after
     * bindData returns.
     */
    Handler handler ;

    /**
     * Display width in pixels, measured once; it remains 0 for a non-Activity context, which makes
     * both computed heights 0.
     */
    int screenWidth = 0;

    public BgabannerViewholder(View itemView, Context context, AppRecylerAdapter adapter) {
        super(itemView);
        topImageView = (ImageView) itemView.findViewById(R.id.view_top_bg);
        bannerView = (BGABanner) itemView.findViewById(R.id.banner_guide_content);

        mContext = context;
        this.adapter = adapter;

        handler = new Handler();

        // getWindowManager exists only on Activity, so other contexts are not measured.
        if (mContext instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }

    }

    /**
     * All header content comes from PortalEnv, read afresh on each bind.
     */
    public void bindData(AppItem item) {
        // Single-image callback: the top image takes the screen width and a height that keeps the
        // bitmap's proportions.
        ImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int bwidth = loadedImage.getWidth() ;
                        int bHeight = loadedImage.getHeight() ;

                        // Multiplies before dividing to limit truncation, e.g. a 1200x400 bitmap
                        // on a 1440-pixel screen gives 1440*400/1200 = 480.
                        int height =  screenWidth * bHeight / bwidth;

                        ViewGroup.LayoutParams para = topImageView.getLayoutParams();

                        para.height = height;

                        topImageView.setLayoutParams(para);

                        topImageView.setImageBitmap(loadedImage);

                    };
                });


            }
        };

        // The config array wins over the single URL; a config that parses to an empty array leaves
        // both views as they were.
        if(!TextUtils.isEmpty(PortalEnv.getInstance().getBannerConfig())){
            JSONArray bannerArray = JSONArray.parseArray(PortalEnv.getInstance().getBannerConfig());
            if(bannerArray != null && bannerArray.size() > 0){
                topImageView.setVisibility(View.GONE);
                bannerView.setVisibility(View.VISIBLE);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Banner height follows a 1080:436 ratio, so 1080 pixels give 436 and 1440
                        // pixels give 581 after truncation.
                        int height =  screenWidth * 436 / 1080;

                        ViewGroup.LayoutParams para = bannerView.getLayoutParams();

                        para.height = height;

                        bannerView.setLayoutParams(para);

                    }
                });

                // Filled in step with links, so index i of each list describes the same page.
                List<String> imgs = new ArrayList<>();

                List<String> links = new ArrayList<>();

                for(int index = 0 ;index < bannerArray.size();index ++){
                    JSONObject obj = bannerArray.getJSONObject(index);
                    imgs.add(obj.getString("bannerUrl"));
                    // Entries without bannerLink get an empty string, so the lists stay aligned
                    // and tapping that page does nothing.
                    if(obj.containsKey("bannerLink")){
                        links.add(obj.getString("bannerLink"));
                    }else{
                        links.add("");
                    }
                }

                loadData(bannerView, imgs.size(), imgs,links);

            }
        }else{
            topImageView.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.GONE);

            if(!TextUtils.isEmpty(PortalEnv.getInstance().getBannerUrl())){
                // The listener resizes and fills the top image once the bitmap is loaded.
                OAImageLoader.getInstance().loadImage(mContext,PortalEnv.getInstance().getBannerUrl(),listener);

                if(!TextUtils.isEmpty(PortalEnv.getInstance().getBannerLink())){
                    // The link is fetched from PortalEnv at tap time rather than captured at bind
                    // time.
                    topImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            String sid=Uri.parse(PortalEnv.getInstance().getBannerLink())
                                    .getQueryParameter("sid");
                            // A link with no sid query parameter is used as it is.
                            if (sid==null){
                                intent.setData(Uri.parse(PortalEnv.getInstance().getBannerLink()));
                            }else {
                                // Otherwise the old sid value serves as the replaceAll pattern, so
                                // each match of it anywhere in the link, e.g. abc in page?sid=abc,
                                // becomes the portal's sid.
                                intent.setData(Uri.parse(PortalEnv.getInstance().getBannerLink().replaceAll(sid,PortalEnv.getInstance().getSid())));
                            }
                            // Opens ActivityCordovaWeb explicitly with an empty title and the
                            // browser option off.
                            intent.setClass(mContext, ActivityCordovaWeb.class);
                            intent.putExtra(ActivityWeb.TAG_TITLE, "");
                            intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
                            mContext.startActivity(intent);
                        }

                    });
                }else{
                    // Removes a listener left from a previous bind of this recycled holder.
                    topImageView.setOnClickListener(null);
                }
            }

        }

    }

    /**
     * Auto-play is enabled only when there is more than one image; pages are stretched with
     * FIT_XY, loaded by OAImageLoader, and tapped pages look up their link by position.
     */
    private void loadData(BGABanner banner, int imageSize, List<String> imgs, final List<String> links) {
        banner.setAutoPlayAble(imageSize >1);
        banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                OAImageLoader.getInstance().loadImage(mContext,model,itemView);
            }
        });
        banner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                // Null or empty links make the tap a no-op.
                boolean empty = TextUtils.isEmpty(links.get(position));
                // Failures while parsing the link or starting the activity are printed, and the
                // tap is ignored.
                try {
                    if (!empty){
                        Intent intent = new Intent();
                        String sid = Uri.parse(links.get(position))
                                .getQueryParameter("sid");
                        if (sid==null){
                            intent.setData(Uri.parse(links.get(position)));
                        }else {
                            // The sid is replaced by the same pattern-based rewrite used for the
                            // top image.
                            intent.setData(Uri.parse(links.get(position).replaceAll(sid,PortalEnv.getInstance().getSid())));
                        }
                        intent.setClass(mContext, ActivityCordovaWeb.class);
                        intent.putExtra(ActivityWeb.TAG_TITLE, "");
                        intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // No tips are supplied, only the image URLs.
        banner.setData(imgs,null);
    }
}
