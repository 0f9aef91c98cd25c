package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for the me.dm7 ZXing camera scanner view; there is no camera here. While the "camera"
 * is started, a frame handed to {@link #scanFrame(Bitmap)} is decoded with ZXing core, and a code
 * found in it goes to the result handler.
 */
public class ZXingScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean started;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        started = true;
    }

    public void stopCamera() {
        started = false;
    }

    /** Takes one camera frame: decodes it and hands a found code to the handler. */
    public void scanFrame(Bitmap frame) {
        if (!started || resultHandler == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            // Unlike the library, which drops its handler and stops the preview after one result,
            // this stub reports every decoded frame.
            resultHandler.handleResult(result);
        } catch (NotFoundException e) {
            // No code in this frame; the scanner waits for the next one.
        }
    }
}
