/*
 * Wraps a photo or video given as a File or a content Uri and derives its byte size, an ImageView
 * thumbnail built off the main thread, and an upload-ready input stream. Uri-only items are copied
 * lazily by getFile into a temp file in the external cache; the thumbnail task and every EXIF read
 * use that file. Photos larger than about two megapixels are downsampled by a power of two and
 * EXIF-rotated before being re-encoded as JPEG. The byte size, scaled dimensions and thumbnail are
 * cached in fields after first use. The thumbnail is transient, so it is rebuilt after
 * deserialization.
 */
package com.brirenex.cavagrande.objects;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.brirenex.cavagrande.Cavagrande;
import com.brirenex.cavagrande.R;
import com.brirenex.cavagrande.utils.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class PhotoVideoObject implements Serializable {

    /**
     * Target dimensions for the upload stream; inSampleSize is a power of two, and isScaled is set
     * only when the image exceeded MAX_RES.
     */
    public class Size implements Serializable{
        public int width;
        public int height;
        public int inSampleSize;
        boolean isScaled = false;
    }

    /**
     * A pixel-count limit (width times height), not a byte size.
     */
    private final static float MAX_RES = 2000000;

    public PhotoVideoObject() {
        isPhoto = true;
        size = 0;
    }

    public boolean isPhoto = true;
    // Kept as a string, since Uri is not Serializable.
    private String uri;
    private File file;
    public transient Bitmap thumb;
    /**
     * Filled once by getScaledSizes and not transient, so it survives serialization.
     */
    Size scaledSizes;

    public void setFile(File file){
        this.file = file;
        // Reads the whole source at once to measure it; if size is already nonzero, the cached
        // value is kept.
        getSize();
    }
    public void setUri(Uri uri){
        this.uri = uri != null ? uri.toString() : null;
        getSize();
    }

    public Uri getUri(){
        if (uri != null) {
            return Uri.parse(uri);
        } else if (file != null){
            return Uri.fromFile(file);
        }
        return null;
    }

    public void setImageViewThumb(final ImageView img){

        // A height of 0 means the view has not been laid out, so the call is retried once after
        // the first layout and the listener then removes itself.
        if (img.getHeight() == 0){
            img.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setImageViewThumb(img);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
            return;
        }
        // The ImageView's tag holds its in-flight task, so a recycled view can tell whether it is
        // already loading this item.
        ThumbAsyncTask task = (ThumbAsyncTask) img.getTag(R.id.thumb_task);
        if (thumb != null){
            img.setImageBitmap(thumb);
            return;
        }

        if (task != null){
            // Same file already loading: leave it. A different file means the view was reused, so
            // the old task is cancelled.
            if (task.thumbFile.equals(file)){
                return;
            } else {
                cancelThumbTask(img);
            }
        }

        // Clears any picture left over from the view's previous use while the new thumbnail loads.
        img.setImageBitmap(null);
        // getFile runs here on the calling thread, so for a Uri-only item the temp copy is made
        // before the task starts.
        task = new ThumbAsyncTask(getFile(), img);
        task = (ThumbAsyncTask) task.execute();
        img.setTag(R.id.thumb_task, task);
    }

    /**
     * For Uri-only items, the content is copied once into a temp file in the external cache and
     * remembered. The stream is read to its end. Returns null on I/O failure or when the source
     * cannot be opened.
     */
    public File getFile(){
        if (file != null){
            return file;
        } else {
            File file = null;
            InputStream in = getOriginalInputStream();
            if (in == null) return null;
            try{
                byte[] buffer = new byte[8192];
                file = File.createTempFile("photo", null, Cavagrande.getContext().getExternalCacheDir());
                FileOutputStream out = new FileOutputStream(file);
                for (int read; (read = in.read(buffer)) != -1; )
                    out.write(buffer, 0, read);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            this.file = file;
            return this.file;
        }
    }

    public static void cancelThumbTask(ImageView img){
        if (img.getTag(R.id.thumb_task) != null) ((AsyncTask) img.getTag(R.id.thumb_task)).cancel(true);
    }

    /**
     * Inner class, so it writes the outer thumb field and later setImageViewThumb calls reuse the
     * result directly.
     */
    class ThumbAsyncTask extends AsyncTask<Void, Void, Void> {
        ImageView img;
        public File thumbFile;
        public Bitmap thumbBitmap;
        int width;
        int height;

        public ThumbAsyncTask(File file, ImageView img){
            this.img = img;
            this.thumbFile = file;
            // Read at construction; setImageViewThumb only reaches this point once the height is
            // nonzero.
            height = img.getHeight();
            width = img.getWidth();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A source that cannot be opened has no file, and so no thumbnail.
            if (thumbFile == null) return null;
            if (isPhoto){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), options);
                BitmapFactory.Options newOptions = new BitmapFactory.Options();
                float ratio = 1;

                // Scales a view dimension against the image's longer side; for example, a
                // 3000-wide, 4000-tall photo in a view 200 pixels wide gives ratio 0.05, so
                // inSampleSize is 20, which the decoder rounds down to 16.
                if (options.outHeight > options.outWidth){
                    ratio = (float) width / options.outHeight;
                } else {
                    ratio = (float) height / options.outWidth;
                }
                newOptions.inSampleSize = (int) (1f / ratio);

                // thumbBitmap keeps the unrotated decode, while thumb is replaced by the
                // EXIF-corrected bitmap below.
                thumbBitmap = thumb = BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), newOptions);
                ExifInterface exif;

                try {
                    exif = new ExifInterface(getFile().getAbsolutePath());
                    thumb = ImageUtils.exifCorrect(thumb, exif);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                thumbBitmap = thumb = ThumbnailUtils.createVideoThumbnail(thumbFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread; clearing the tag stops later calls from treating the
            // finished task as in flight.
            img.setImageBitmap(thumb);
            img.setTag(R.id.thumb_task, null);
        }

        @Override
        protected synchronized void onCancelled() {
            super.onCancelled();
            img.setTag(R.id.thumb_task, null);
        }
    }

    /**
     * For a 4000 by 3000 source (12,000,000 pixels), the targets are 666 wide and 500 high; the
     * loop doubles inSampleSize to 8, where 3000/8 = 375 is no longer above 500, giving 500 by
     * 375.
     */
    public Size getScaledSizes() {
        if (scaledSizes != null) return scaledSizes;

        Size size = new Size();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        InputStream in = getOriginalInputStream();
        BitmapFactory.decodeStream(in, null, o);

        // The bounds-only decode above fills outWidth and outHeight without allocating pixels.
        int resolution = (o.outWidth * o.outHeight);
        if (resolution > MAX_RES){
            size.width = (int) (MAX_RES / o.outHeight);
            size.height = (int) (MAX_RES / o.outWidth);
            size.inSampleSize = 1;
            // Halves both dimensions until either one is at or below its target.
            while ((o.outHeight / size.inSampleSize) > size.height
                    && (o.outWidth / size.inSampleSize) > size.width) {
                size.inSampleSize *= 2;
            }
            size.height = o.outHeight / size.inSampleSize;
            size.width = o.outWidth / size.inSampleSize;
            size.isScaled = true;
        } else {
            // Small enough already: sizes pass through unchanged and isScaled stays false.
            size.height = o.outHeight;
            size.width = o.outWidth;
        }
        scaledSizes = size;

        return size;
    }

    public InputStream getInputStream() {
        if (isPhoto){
            return getScaledInputStreamSync();
        } else {
            //TODO resize del video
            return getOriginalInputStream();
        }
    }

    /**
     * Each call opens a fresh stream, which the caller must close; returns null when neither uri
     * nor file is set or the source cannot be opened.
     */
    public InputStream getOriginalInputStream() {
        InputStream in = null;
        if (uri != null){
            ContentResolver resolver = Cavagrande.getContext().getContentResolver();
            try {
                in = resolver.openInputStream(Uri.parse(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } else if (file != null) {
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        return in;
    }

    /**
     * 0 means "not computed yet", so an empty source, or one that cannot be opened, is re-measured
     * on every call.
     */
    long size = 0;

    public long getSize() {
        if (size != 0) return size;

        long size = 0;
        InputStream in = null;

        in = getOriginalInputStream();
        // An unopenable source reports 0 and is not cached, so the next call tries again.
        if (in == null) return 0;

        int read;
        byte[] buffer = new byte[8192];
        try {
            // Counts bytes by reading to the end, because a content Uri stream has no known length
            // up front and its available() may report less than what is left.
            while ((read = in.read(buffer)) != -1) {
                size += read;
            }
            in.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        this.size = size;

        return size;
    }

    /**
     * Returns a JPEG re-encoded at quality 95 when the photo needed downsampling, or when its EXIF
     * orientation is not normal, so the pixels come out upright. Otherwise it returns the original
     * bytes. EXIF is read through getFile, which may create the temp copy. Returns null when the
     * source cannot be opened.
     */
    public InputStream getScaledInputStreamSync(){
        // getFile is called first so EXIF can be read from a real path, which may copy a Uri
        // source.
        if (!isPhoto || getFile() == null) return null;
        Size sizes = getScaledSizes();

        if (sizes.isScaled){
            BitmapFactory.Options newOptions = new BitmapFactory.Options();
            newOptions.inSampleSize = sizes.inSampleSize;
            // Decodes from the original source at the power-of-two sample size computed by
            // getScaledSizes.
            Bitmap bitmap = BitmapFactory.decodeStream(getOriginalInputStream(), null, newOptions);
            ExifInterface exif;
            try {
                exif = new ExifInterface(getFile().getAbsolutePath());
                bitmap = ImageUtils.exifCorrect(bitmap, exif);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            return new ByteArrayInputStream(baos.toByteArray());
        } else {
            try {
                ExifInterface exif = new ExifInterface(getFile().getAbsolutePath());
                // A missing orientation tag counts as normal, so such a photo is returned
                // unchanged.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation != ExifInterface.ORIENTATION_NORMAL){

                    InputStream in = getOriginalInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    bitmap = ImageUtils.exifCorrect(bitmap,exif);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
                    return new ByteArrayInputStream(baos.toByteArray());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for photos that are small enough and upright, and also when EXIF could not be
        // read.
        return getOriginalInputStream();
    }
}
