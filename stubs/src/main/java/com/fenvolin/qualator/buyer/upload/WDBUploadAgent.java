// Stand-in for the host app's picture upload: "uploads" by copying each file into the app's
// storage (files/upload/<bizType>/), re-encoding a picture larger than the size limit as a smaller
// JPEG, and answers the file:// URIs of the copies on the main thread. With the system property
// "buyertip.server.unreachable=true" it fails like a lost network.
package com.fenvolin.qualator.buyer.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WDBUploadAgent {
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_FILE = -2;

    public interface Callback<T> {
        void onSuccess(T result, Map<String, String> extra);

        void onError(int code, String message);
    }

    /** Answers the URIs in the order of the files; extra (other upload options) is not used here. */
    public static void uploadImageBatchWithCompress(Context context, String bizType, long maxBytes, List<File> files,
                                                    final Callback<List<String>> callback, Map<String, String> extra) {
        final List<String> urls = new ArrayList<>();
        final Map<String, String> sources = new HashMap<>();
        int code = 0;
        String message = null;
        if (Boolean.parseBoolean(System.getProperty("buyertip.server.unreachable"))) {
            code = ERROR_NETWORK;
            message = "网络不可用";
        } else {
            File dir = new File(context.getFilesDir(), "upload/" + bizType);
            try {
                dir.mkdirs();
                for (File file : files) {
                    File copy = new File(dir, System.nanoTime() + "_" + file.getName());
                    store(file, copy, maxBytes);
                    String url = Uri.fromFile(copy).toString();
                    urls.add(url);
                    sources.put(url, file.getPath());
                }
            } catch (IOException e) {
                code = ERROR_FILE;
                message = e.getMessage();
            }
        }
        final int errorCode = code;
        final String errorMessage = message;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    callback.onSuccess(urls, sources);
                } else {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    private static void store(File file, File copy, long maxBytes) throws IOException {
        Bitmap bitmap = file.length() > maxBytes ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int quality = 90; ; quality -= 10) {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            if (bytes.size() <= maxBytes || quality <= 10) {
                break;
            }
        }
        try (OutputStream out = new FileOutputStream(copy)) {
            bytes.writeTo(out);
        }
    }
}
