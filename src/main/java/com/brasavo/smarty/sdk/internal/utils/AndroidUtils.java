package com.brasavo.smarty.sdk.internal.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * Android calls that differ between API levels.
 */
public class AndroidUtils {

    /**
     * Throws Resources.NotFoundException for an unknown id, 0 included.
     */
    public static Drawable getDrawable(Context context, int resId, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(context.getResources(), resId, theme);
    }
}
