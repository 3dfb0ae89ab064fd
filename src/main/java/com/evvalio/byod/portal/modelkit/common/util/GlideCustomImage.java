package com.evvalio.byod.portal.modelkit.common.util;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * An image URL for Glide whose cache key leaves out the session id ("sid" parameter), so the
 * same image is found in the cache after the user logs in again.
 */
public class GlideCustomImage extends GlideUrl {

    private final String url;

    public GlideCustomImage(String url) {
        super(url);
        this.url = url;
    }

    @Override
    public String getCacheKey() {
        try {
            String sid = Uri.parse(url).getQueryParameter("sid");
            if (sid != null && !sid.isEmpty()) {
                return url.replace("sid=" + sid, "sid=");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
