// Stand-in for the host app's share-poster view: a FrameLayout that a subclass fills in init() and
// draws into a poster bitmap; it also makes the QR code of a link (with ZXing) and remembers
// whether one was made.
package com.jalnelix.android.wdb.business.common.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsShareView extends FrameLayout {
    private static final int QR_SIZE = 300;

    private boolean mQRCodeOK;

    public AbsShareView(Context context) {
        super(context);
        init();
    }

    public AbsShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected abstract void init();

    public abstract Bitmap getPosterFixedView();

    public abstract int getPosterWidth();

    public abstract int getPosterHeight();

    /** Whether a QR code has been made. */
    public boolean ismQRCodeOK() {
        return mQRCodeOK;
    }

    /**
     * The QR code of content, black on white, or null for empty content.
     *
     * @param withMargin keep the standard quiet zone around the code
     */
    public Bitmap buildQRCode(String content, boolean withMargin) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, withMargin ? 4 : 0);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        mQRCodeOK = true;
        return bitmap;
    }
}
