// Stand-in for the maker's image library (wdimage): decodes the local sources that the views and
// fetchers accept (file paths, file/content/android.resource/res/asset URIs), sampled down to the
// size asked for. Network URLs cannot be fetched here, so they decode to nothing.
package com.qualator.wdimage.imagelib.util;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageSources {

    private ImageSources() {
    }

    public static boolean isNetwork(String source) {
        String scheme = TextUtils.isEmpty(source) ? null : Uri.parse(source).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * The id of a drawable named by "res://package/123" or "res:///123", else 0.
     */
    public static int resourceId(String source) {
        if (TextUtils.isEmpty(source) || !source.startsWith("res:")) {
            return 0;
        }
        String id = Uri.parse(source).getLastPathSegment();
        return id != null && id.matches("\\d+") ? Integer.parseInt(id) : 0;
    }

    /**
     * Decodes a local source so that it is not much larger than reqWidth x reqHeight. Returns null
     * for an empty source, a network URL or anything that cannot be read or decoded.
     */
    public static Bitmap decode(Context context, String source, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(source) || isNetwork(source)) {
            return null;
        }
        if (context == null) {
            context = ActivityThread.currentApplication();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, source, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(context, source, options);
    }

    /**
     * An animated drawable (GIF, animated WebP) for a local source, else null.
     */
    public static Drawable decodeAnimated(Context context, String source) {
        if (TextUtils.isEmpty(source) || isNetwork(source)) {
            return null;
        }
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        int resId = resourceId(source);
        ImageDecoder.Source decoderSource;
        if (resId != 0) {
            decoderSource = ImageDecoder.createSource(context.getResources(), resId);
        } else if (scheme == null || "file".equals(scheme)) {
            decoderSource = ImageDecoder.createSource(new File(scheme == null ? source : uri.getPath()));
        } else if ("asset".equals(scheme)) {
            decoderSource = ImageDecoder.createSource(context.getAssets(), uri.getPath().substring(1));
        } else {
            decoderSource = ImageDecoder.createSource(context.getContentResolver(), uri);
        }
        try {
            Drawable drawable = ImageDecoder.decodeDrawable(decoderSource);
            return drawable instanceof AnimatedImageDrawable ? drawable : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, String source, BitmapFactory.Options options) {
        int resId = resourceId(source);
        if (resId != 0) {
            return context == null ? null : BitmapFactory.decodeResource(context.getResources(), resId, options);
        }
        try (InputStream in = open(context, source)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static InputStream open(Context context, String source) throws IOException {
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(scheme == null ? source : uri.getPath());
        }
        if (context == null) {
            return null;
        }
        if ("asset".equals(scheme)) {
            return context.getAssets().open(uri.getPath().substring(1));
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
