/*
 * Shows a portal header either as a swipeable multi-image banner or as a single top image, chosen
 * from the shared PortalEnv settings each time bindData runs. A non-empty banner config JSON array
 * selects the BGABanner path. That path sizes the banner, builds parallel image and link lists and
 * hands them to loadData, which installs the page adapter and the click delegate. Otherwise the
 * single banner URL is loaded into the top image, whose height is fitted to the bitmap's aspect
 * ratio. Tapping either kind opens the link in ActivityCordovaWeb, with any sid query value set to
 * the portal's current sid.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.AppCustomRecylerAdapter;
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
import java.util.regex.Matcher;

/**
 * Holds both alternative header views; bindData makes one visible and hides the other.
 */
public class BgabannerCustomViewholder extends RecyclerView.ViewHolder {
    ImageView topImageView;
    BGABanner bannerView;

    private Context mContext;
    AppCustomRecylerAdapter adapter;

    /**
     * Bound to the Looper of the thread that runs the constructor, so runnables posted from
     * bindData and the image callback run on that thread after the current call returns.
     */
    Handler handler ;

    /**
     * Full display width in pixels, the base for both computed heights; it stays 0 when the
     * context is not an Activity, and then both heights come out as 0.
     */
    int screenWidth = 0;

    public BgabannerCustomViewholder(View itemView, Context context, AppCustomRecylerAdapter adapter) {
        super(itemView);
        topImageView = (ImageView) itemView.findViewById(R.id.view_top_bg);
        bannerView = (BGABanner) itemView.findViewById(R.id.banner_guide_content);

        mContext = context;
        this.adapter = adapter;

        handler = new Handler();

        // Only an Activity exposes getWindowManager, so other contexts skip measuring.
        if (mContext instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }

    }

    /**
     * PortalEnv is re-read on every bind, so a recycled holder reflects the current banner
     * settings.
     */
    public void bindData(AppItem item) {
        // Used only by the single-image path: once the bitmap arrives, the top image's height is
        // set so that the full screen width keeps the bitmap's aspect ratio.
        ImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                // Sizing and setting the bitmap are posted to the holder's handler, so they run on
                // its thread rather than inside the loader's callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int bwidth = loadedImage.getWidth() ;
                        int bHeight = loadedImage.getHeight() ;

                        // Integer math with the multiplication first: a 750x300 bitmap on a
                        // 1080-pixel screen gives 1080*300/750 = 432.
                        int height =  screenWidth * bHeight / bwidth;

                        Log.e("evvalio2",""+height);
                        Log.e("evvalio2",""+screenWidth);

                        ViewGroup.LayoutParams para = topImageView.getLayoutParams();

                        para.height = height;

                        topImageView.setLayoutParams(para);

                        topImageView.setImageBitmap(loadedImage);

                    };
                });


            }
        };

        // A non-empty config string takes priority over the single banner URL; if it parses to an
        // empty array, neither view's visibility or content is changed.
        if(!TextUtils.isEmpty(PortalEnv.getInstance().getBannerConfig())){
            JSONArray bannerArray = JSONArray.parseArray(PortalEnv.getInstance().getBannerConfig());
            if(bannerArray != null && bannerArray.size() > 0){
                topImageView.setVisibility(View.GONE);
                bannerView.setVisibility(View.VISIBLE);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fixed 1080:436 aspect ratio, e.g. a 720-pixel screen gives 720*436/1080
                        // = 290 after integer truncation.
                        int height =  screenWidth * 436 / 1080;

                        Log.e("evvalio2",""+height);
                        Log.e("evvalio2",""+screenWidth);

                        ViewGroup.LayoutParams para = bannerView.getLayoutParams();

                        para.height = height;

                        bannerView.setLayoutParams(para);

                    }
                });

                // imgs and links stay index-aligned, so the position of a tapped page maps to its
                // own link.
                List<String> imgs = new ArrayList<>();
                List<String> links = new ArrayList<>();

                for(int index = 0 ;index < bannerArray.size();index ++){
                    JSONObject obj = bannerArray.getJSONObject(index);
                    imgs.add(obj.getString("bannerUrl"));
                    // A missing bannerLink is stored as an empty string to keep that alignment,
                    // and an empty link makes the tap do nothing.
                    if(obj.containsKey("bannerLink")){
                        links.add(obj.getString("bannerLink"));
                    }else{
                        links.add("");
                    }
                }

                // The count is passed separately; loadData uses it only to decide auto-play.
                loadData(bannerView, imgs.size(), imgs ,links);

            }
        }else{
            topImageView.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.GONE);

            // Without a banner URL the top image is shown, but nothing is loaded and its click
            // listener is not touched.
            if(!TextUtils.isEmpty(PortalEnv.getInstance().getBannerUrl())){
                OAImageLoader.getInstance().loadImage(mContext,PortalEnv.getInstance().getBannerUrl(),listener);

                if(!TextUtils.isEmpty(PortalEnv.getInstance().getBannerLink())){
                    // The link is read from PortalEnv when tapped, not when bound, so a change
                    // made after binding is picked up.
                    topImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            String sid=Uri.parse(PortalEnv.getInstance().getBannerLink())
                                    .getQueryParameter("sid");
                            // A link without a sid query parameter opens unchanged; with one, e.g.
                            // page?a=1&sid=old#top and portal sid NEW, the regex yields
                            // page?a=1&sid=NEW#top, and quoteReplacement keeps any $ or \ in the
                            // sid literal.
                            if (sid==null){
                                intent.setData(Uri.parse(PortalEnv.getInstance().getBannerLink()));
                            }else {
                                // Only the sid query value is swapped; the rest of the link is kept.
                                intent.setData(Uri.parse(PortalEnv.getInstance().getBannerLink().replaceAll("([?&]sid=)[^&#]*", "$1" + Matcher.quoteReplacement(PortalEnv.getInstance().getSid()))));
                            }
                            // Explicit target ActivityCordovaWeb, with an empty title and the
                            // browser flag off, passed as extras under ActivityWeb's keys.
                            intent.setClass(mContext, ActivityCordovaWeb.class);
                            intent.putExtra(ActivityWeb.TAG_TITLE, "");
                            intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
                            mContext.startActivity(intent);
                        }
                    });
                }else{
                    // Clears a listener that a recycled holder may still hold from an earlier bind
                    // that had a link.
                    topImageView.setOnClickListener(null);
                }
            }

        }

    }

    /**
     * Auto-play is on only for more than one image; each page is an ImageView stretched with
     * FIT_XY and filled by OAImageLoader from its URL, and a tap goes to the link at the same
     * position.
     */
    private void loadData(BGABanner banner, int imageSize, List<String> imgs , final List<String> links) {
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
                // An empty or null link at this position means the tap is ignored.
                boolean empty = TextUtils.isEmpty(links.get(position));
                // Any exception while building or starting the intent is printed, and the tap is
                // dropped instead of crashing.
                try {
                    if (!empty){
                        Intent intent = new Intent();
                        String sid = Uri.parse(links.get(position))
                                .getQueryParameter("sid");
                        if (sid==null){
                            intent.setData(Uri.parse(links.get(position)));
                        }else {
                            // The same sid rewrite as the single-image tap: only the value after
                            // each ?sid= or &sid= is replaced.
                            intent.setData(Uri.parse(links.get(position).replaceAll("([?&]sid=)[^&#]*", "$1" + Matcher.quoteReplacement(PortalEnv.getInstance().getSid()))));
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
        // Passes no tip list, so pages carry only their image URLs.
        banner.setData(imgs,null);
    }
}
