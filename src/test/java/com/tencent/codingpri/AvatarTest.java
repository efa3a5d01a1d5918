/*
 * Exercises the avatar path from a picked image to the updateAvatar message that reaches Cocos,
 * checking the retCode for each outcome. A local UploadServer on a free port receives the uploads,
 * and its address is passed through the system property that CodingServer reads. A test content
 * provider serves files from the cache folder as album picks. Permission results are fed straight
 * to onRequestPermissionsResult, checking whether the album opens, -4 is sent or a settings dialog
 * appears.
 */
package com.tencent.codingpri;

import static com.tencent.codingpri.AppActivityTest.cocos;
import static com.tencent.codingpri.AppActivityTest.launch;
import static com.tencent.codingpri.AppActivityTest.lastCocos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AvatarTest.DecodingMedia.class)
public class AvatarTest {

    private static final String PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** Plays the album: content://album/NAME is the file NAME in the cache folder. */
    public static class AlbumProvider extends ContentProvider {
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            String name = uri.getLastPathSegment();
            // The type is chosen by extension, and every other name counts as a GIF; pick.gif
            // therefore takes the path expected to answer -1.
            return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "image/gif";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever the projection, one _data row holds the file path, which is the column
            // getRealPathFromUri reads.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The album is read-only, so the write operations do nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Decodes the picked image as the framework's getBitmap does, where Robolectric's returns a blank. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                // decodeStream returns null for bytes it cannot decode, which the broken.png case
                // relies on.
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private HttpServer server;
    private AppActivity activity;
    private int sentBefore;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the property.
        server = UploadServer.start(0);
        // Set before launch so the first upload already goes to this server.
        System.setProperty("codingpri.upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
        Robolectric.setupContentProvider(AlbumProvider.class, "album");
        activity = launch(null).get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the property sends later tests back to the default address.
        System.clearProperty("codingpri.upload.url");
    }

    private void pick(String name, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), name))) {
            // A positive width writes a real PNG of that size; otherwise the file holds bytes that
            // are not an image.
            if (width > 0) {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not an image".getBytes());
            }
        }
        Uri uri = Uri.parse("content://album/" + name);
        // The count is recorded before the result is delivered, so avatarAnswer waits for a
        // message newer than this one.
        sentBefore = cocos().size();
        // 100000 is the same request code that doOpenAlbum uses.
        activity.onActivityResult(100000, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The body of the updateAvatar message that reaches Cocos, waiting for the upload thread. */
    private JSONObject avatarAnswer() throws Exception {
        // The upload runs on its own thread, so this polls for up to 100 × 100 ms = 10 s. If
        // nothing arrives, the last older message is read and the type check fails.
        for (int i = 0; i < 100 && cocos().size() == sentBefore; i++) {
            Thread.sleep(100);
        }
        JSONObject message = new JSONObject(lastCocos());
        assertEquals("updateAvatar", message.getString("type"));
        return message.getJSONObject("body");
    }

    @Test
    public void pickedImageIsShrunkUploadedAndServedBack() throws Exception {
        pick("pick.png", 400, 300);

        JSONObject answer = avatarAnswer();
        assertEquals(0, answer.getInt("retCode"));
        BufferedImage uploaded = ImageIO.read(new URL(answer.getString("url")));
        // A 400 by 300 pick must come back no larger than 200 by 150, read through the URL the
        // server returned.
        assertTrue(uploaded.getWidth() <= 200 && uploaded.getHeight() <= 150);
    }

    @Test
    public void wrongTypeUndecodableAndUnreachableServerGiveRetCodes() throws Exception {
        pick("pick.gif", 400, 300);
        assertEquals(-1, avatarAnswer().getInt("retCode"));

        // Robolectric otherwise accepts any bytes as an image; turning that off makes decoding of
        // the text file fail, which should give -3.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pick("broken.png", 0, 0);
        assertEquals(-3, avatarAnswer().getInt("retCode"));

        // With the server stopped the connection fails, and CodingServer's catch sends -2.
        server.stop(0);
        pick("pick.jpg", 400, 300);
        assertEquals(-2, avatarAnswer().getInt("retCode"));
    }

    @Test
    public void grantedPermissionOpensAlbumAndPlainDenialGivesMinusFour() throws Exception {
        activity.onRequestPermissionsResult(100000, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(100000, started.requestCode);

        // When a rationale can be shown, the denial counts as a plain one: -4 is sent, with no
        // dialog and no album.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        activity.onRequestPermissionsResult(100000, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(-4, avatarAnswer().getInt("retCode"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void permanentRefusalOpensSettingsDialogForAlbumAndSave() {
        // Without a rationale, a denial for either request code counts as permanent and must open
        // the same settings dialog.
        for (int requestCode : new int[]{100000, 100002}) {
            // Resetting makes the latest dialog the one from this round.
            ShadowAlertDialog.reset();
            int sent = cocos().size();
            activity.onRequestPermissionsResult(requestCode, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
            assertEquals(Uri.parse("package:com.tencent.codingpri"), started.intent.getData());
            assertEquals(CodingConstants.MSG_CODING_TOKEN_RSP, started.requestCode);
            // A permanent refusal sends nothing to Cocos; only the dialog responds.
            assertEquals(sent, cocos().size());
        }
    }
}
