/*
 * A FileProvider whose setup logs an IllegalArgumentException from the parent's attachInfo as a
 * warning instead of letting it escape. Other exceptions still propagate.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

public class ImageFileProvider extends FileProvider {
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            super.attachInfo(context, info);
        } catch (IllegalArgumentException e) {
            Logger.warn(e.toString());
        }
    }
}
