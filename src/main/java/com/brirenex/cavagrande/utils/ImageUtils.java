package com.brirenex.cavagrande.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;

import com.brirenex.cavagrande.ImageViewActivity;
import com.brirenex.cavagrande.L;
import com.brirenex.cavagrande.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Bitmap helpers, the photo picker (gallery, camera, remove) and the full-screen image viewer.
 */
public class ImageUtils {

    /**
     * Request codes the picker starts with; the activity result comes back with them.
     */
    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_GALLERY = 101;

    /**
     * Authority suffix of the FileProvider that hands the camera its output file:
     * package name + ".cavagrande.fileprovider".
     */
    public static final String FILE_PROVIDER = ".cavagrande.fileprovider";

    public interface PhotoFileHandler {
        /**
         * The file the camera will write to, given before the camera starts.
         */
        void photoChoosen(File f);

        void removeChoosen();
    }

    /**
     * Rotates or flips b as the EXIF orientation says; b itself when it is already upright.
     */
    public static Bitmap exifCorrect(Bitmap b, ExifInterface exif) {
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            default:
                return b;
        }
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    /**
     * Decodes uri subsampled by the largest power of two that keeps the width at least
     * requiredSize.
     */
    public static Bitmap decodeUri(Uri uri, Context ctx, int requiredSize) throws FileNotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(ctx.getContentResolver().openInputStream(uri), null, bounds);
        int scale = 1;
        while (bounds.outWidth / (scale * 2) >= requiredSize)
            scale *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeStream(ctx.getContentResolver().openInputStream(uri), null, options);
    }

    /**
     * File path of a media store uri, or null when the provider has none.
     */
    public static String getRealPathFromURI(Uri uri, Context ctx) {
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } catch (Exception e) {
            L.e("path: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Dialog offering gallery (result REQUEST_GALLERY), camera (REQUEST_CAMERA, into a new file
     * handed to h first) and removal. The results arrive in a's onActivityResult.
     */
    public static AlertDialog createPicker(final Activity a, final PhotoFileHandler h) {
        String[] items = {a.getString(R.string.cavagrande_picker_gallery), a.getString(R.string.cavagrande_picker_camera),
                a.getString(R.string.cavagrande_picker_remove)};
        return new AlertDialog.Builder(a)
                .setTitle(R.string.cavagrande_picker_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                a.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                                break;
                            case 1:
                                try {
                                    File dir = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                    File photo = File.createTempFile("photo_", ".jpg", dir != null ? dir : a.getCacheDir());
                                    h.photoChoosen(photo);
                                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(a, a.getPackageName() + FILE_PROVIDER, photo));
                                    camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    a.startActivityForResult(camera, REQUEST_CAMERA);
                                } catch (IOException e) {
                                    L.e("camera: " + e.getLocalizedMessage());
                                }
                                break;
                            case 2:
                                h.removeChoosen();
                                break;
                        }
                    }
                })
                .create();
    }

    public static float convertDpToPixel(float dp, Context c) {
        return dp * c.getResources().getDisplayMetrics().density;
    }

    public static int getScaledPx(int px, Context c) {
        return Math.round(px * c.getResources().getDisplayMetrics().density);
    }

    /**
     * Draws v, measured at its wanted size and laid out, into a bitmap.
     */
    public static BitmapDrawable convertViewToDrawable(View v) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(spec, spec);
        int w = Math.max(1, v.getMeasuredWidth()), h = Math.max(1, v.getMeasuredHeight());
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(canvas);
        BitmapDrawable d = new BitmapDrawable(v.getResources(), b);
        d.setBounds(0, 0, w, h);
        return d;
    }

    public static void openImageViewer(Context c, String[] urls, View from) {
        openImageViewer(c, urls, 0, from);
    }

    /**
     * Opens ImageViewActivity on urls at index, scaling up from the view from (may be null).
     */
    public static void openImageViewer(Context c, String[] urls, int index, View from) {
        Intent intent = new Intent(c, ImageViewActivity.class);
        intent.putExtra(ImageViewActivity.EXTRA_URLS, urls);
        intent.putExtra(ImageViewActivity.EXTRA_IMAGE, index);
        if (!(c instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityCompat.startActivity(c, intent, from == null ? null
                : ActivityOptionsCompat.makeScaleUpAnimation(from, 0, 0, from.getWidth(), from.getHeight()).toBundle());
    }
}
