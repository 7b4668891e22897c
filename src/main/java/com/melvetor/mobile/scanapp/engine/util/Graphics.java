package com.melvetor.mobile.scanapp.engine.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers for photos read from files. Megapixels are width * height / 1,000,000 as a float,
 * the same way for a photo and for the camera, so the two compare.
 */
public class Graphics {

    private static final String TAG = "Graphics";
    private static float _mainCameraMaxMP = -1;

    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    // Megapixels of the image file, read from its header only; 0 if it can't be read.
    public static float getImageMP(String path) {
        BitmapFactory.Options options = readBounds(path);
        return options.outWidth <= 0 ? 0 : options.outWidth * options.outHeight / 1000000f;
    }

    /**
     * Megapixels of the largest picture size the main (first back-facing) camera takes; 0 when no
     * camera can be opened. Read once per process.
     */
    public static synchronized float getMainCameraMaxMP() {
        if (_mainCameraMaxMP >= 0) return _mainCameraMaxMP;
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null) return 0;
            float max = 0;
            for (Camera.Size size : camera.getParameters().getSupportedPictureSizes()) {
                max = Math.max(max, size.width * size.height / 1000000f);
            }
            _mainCameraMaxMP = max;
            return max;
        } catch (Exception e) {
            Logger.LogError(TAG, e);
            return 0;
        } finally {
            if (camera != null) camera.release();
        }
    }

    // Smallest power of two that brings the image down to the main camera's megapixels.
    public static int getReducedImageInSampleSize(String path) {
        float imageMP = getImageMP(path);
        float cameraMP = getMainCameraMaxMP();
        int inSampleSize = 1;
        if (cameraMP > 0) {
            while (imageMP / (inSampleSize * inSampleSize) > cameraMP) inSampleSize *= 2;
        }
        return inSampleSize;
    }

    // Largest power of two that keeps both sides at least reqWidth by reqHeight (1 for no size).
    public static int getReducedImageInSampleSize(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = readBounds(path);
        int inSampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The image decoded at 1/inSampleSize of its size as JPEG bytes; flag 1 also turns it upright
     * by its EXIF orientation. Empty when the file can't be decoded.
     */
    public static byte[] resizeImage(Context context, String path, int inSampleSize, int flag) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, inSampleSize);
        Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
        if (bitmap == null) return new byte[0];
        if (flag == 1) {
            ImageHandler imageHandler = new ImageHandler(context);
            bitmap = imageHandler.rotate(bitmap, imageHandler.getCameraPhotoOrientation(path));
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        bitmap.recycle();
        return stream.toByteArray();
    }

    public static Bitmap decodeSampledBitmapFromFilePath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getReducedImageInSampleSize(path, reqWidth, reqHeight);
        return BitmapFactoryInstrumentation.decodeFile(path, options);
    }

    private static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(path, options);
        return options;
    }
}
