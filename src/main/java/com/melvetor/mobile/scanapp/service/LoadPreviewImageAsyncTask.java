package com.melvetor.mobile.scanapp.service;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.Graphics;

import melvetor.mobile.scanapp.app.R;

/**
 * Decodes a photo file at about the given size off the main thread, then shows it in the preview
 * dialog's ivPicturePreview and hides pbPicturePreview. With rotate set the photo is turned
 * upright by its EXIF orientation. A file that can't be decoded closes the dialog.
 */
public class LoadPreviewImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private final Context _context;
    private final Dialog _dialog;
    private final String _path;
    private final boolean _rotate;
    private final int _width;
    private final int _height;

    public LoadPreviewImageAsyncTask(Context context, Dialog dialog, String path, boolean rotate, int width, int height) {
        _context = context;
        _dialog = dialog;
        _path = path;
        _rotate = rotate;
        _width = width;
        _height = height;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return _rotate ? AcUtils.getBitmapFromPath(_context, _width, _height, _path)
                : Graphics.decodeSampledBitmapFromFilePath(_path, _width, _height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (!_dialog.isShowing()) return;
        if (bitmap == null) {
            _dialog.dismiss();
            return;
        }
        ImageView ivPicturePreview = _dialog.findViewById(R.id.ivPicturePreview);
        ivPicturePreview.setImageBitmap(bitmap);
        ivPicturePreview.setVisibility(View.VISIBLE);
        _dialog.findViewById(R.id.pbPicturePreview).setVisibility(View.GONE);
    }
}
