/*
 * Tests PhotoVideoObject against a photo of 5000 known bytes. Given a content Uri, it must copy
 * and measure all 5000 bytes, even though the stream reports nothing available and hands them out
 * in chunks of at most 1000. Given a file deleted after it was set, it must give no file, no
 * stream and a size of 0. After Java serialization it must keep its Uri and its file's contents.
 * piped registers that stream with Robolectric's content-resolver shadow under a fresh name.
 */
package com.brirenex.cavagrande.objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

/** A picked photo, given by a content Uri or a file, copied, measured and kept across serialization. */
@RunWith(AppTestRunner.class)
public class PhotoVideoObjectTest {

    static final byte[] PHOTO = new byte[5000];
    static {
        // Each byte holds its index cast to a byte, wrapping every 256, so a chunk that is dropped
        // or repeated changes the content and fails the array comparison.
        for (int i = 0; i < PHOTO.length; i++) PHOTO[i] = (byte) i;
    }

    /** A content Uri served like a pipe: available() counts nothing yet, and a read gives at most 1000 bytes. */
    static Uri piped(String name) {
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(PHOTO) {
                    // With available() always 0, the size can only come from reading the stream to
                    // its end.
                    @Override public synchronized int available() { return 0; }
                    // Capping each read at 1000 bytes spreads the 5000-byte photo over at least
                    // five reads, so one read never returns the whole photo.
                    @Override public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 1000)); }
                });
        return uri;
    }

    @Test
    public void aContentUriIsCopiedAndMeasuredWhole() throws Exception {
        PhotoVideoObject photo = new PhotoVideoObject();
        photo.setUri(piped("7"));
        assertEquals(PHOTO.length, photo.getSize());
        assertArrayEquals(PHOTO, Files.readAllBytes(photo.getFile().toPath()));
    }

    @Test
    public void aSourceThatCannotBeOpenedGivesNoFile() throws Exception {
        File gone = File.createTempFile("photo", ".jpg");
        Files.write(gone.toPath(), PHOTO);
        PhotoVideoObject photo = new PhotoVideoObject();
        photo.setUri(Uri.fromFile(gone));
        // The file disappears after setUri but before getFile and getInputStream are asked, and
        // both must then give null.
        gone.delete();
        assertNull(photo.getFile());
        assertNull(photo.getInputStream());

        // A setUri on a Uri whose file is already gone must not throw; the test fails if it does.
        new PhotoVideoObject().setUri(Uri.fromFile(gone));
        PhotoVideoObject file = new PhotoVideoObject();
        file.setFile(gone);
        assertEquals(0, file.getSize());
    }

    @Test
    public void anItemWithAContentUriSurvivesSerialization() throws Exception {
        PhotoVideoObject photo = new PhotoVideoObject();
        photo.setUri(piped("8"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(photo);
        }
        PhotoVideoObject back;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            back = (PhotoVideoObject) in.readObject();
        }
        assertEquals(photo.getUri(), back.getUri());
        assertArrayEquals(PHOTO, Files.readAllBytes(back.getFile().toPath()));
    }
}
