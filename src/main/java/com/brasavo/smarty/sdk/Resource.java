package com.brasavo.smarty.sdk;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * An image in one of the {@code ResourceSize}s: either a local drawable or a remote image with a
 * local drawable to show when the remote one can't be loaded. {@code load} hands it to Picasso, so
 * both kinds are shown the same way.
 */
public class Resource {

    private ResourceSize size;
    private int resId;
    private String url;
    private int fallbackResId;

    private Resource(ResourceSize size, int resId, String url, int fallbackResId) {
        this.size = size;
        this.resId = resId;
        this.url = url;
        this.fallbackResId = fallbackResId;
    }

    static Resource localResource(ResourceSize size, int resId) {
        return new Resource(size, resId, null, 0);
    }

    static Resource remoteResource(ResourceSize size, String url, int fallbackResId) {
        return new Resource(size, 0, url, fallbackResId);
    }

    /**
     * Starts a Picasso request for the image, scaled to the resource size. The caller finishes it,
     * e.g. with {@code into(imageView)}. Picasso.get() has its own application context, so the
     * context is not needed here.
     */
    RequestCreator load(Context context) {
        RequestCreator requestCreator;
        if (url != null) {
            requestCreator = Picasso.get().load(url).error(fallbackResId);
        } else {
            requestCreator = Picasso.get().load(resId);
        }
        return requestCreator.resize(size.getWidthInPx(), size.getHeightInPx());
    }
}
