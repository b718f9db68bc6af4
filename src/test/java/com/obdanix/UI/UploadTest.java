/*
 * Checks the upload screen against the portal server. It covers picking a video through the
 * document picker, then submitting it with title, genre and description. It also runs the upload
 * service so the multipart request reaches the server, and it checks the toasts for a missing
 * file, a wrong file type and upload results. The pick helper puts a real file behind a MediaStore
 * row, then answers the picker intent with a media-documents URI for that row, so the activity
 * resolves the file as it would on a device. The receiver test calls SingleUploadBroadcastReceiver
 * directly to show that events for other upload ids are ignored.
 */
package com.obdanix.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.droid.videos.xvideosasia.R;
import com.obdanix.UI.Receivers.SingleUploadBroadcastReceiver;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** Opens the upload screen and picks a video that the device's MediaStore holds, as the picker would. */
    private static UploadActivity pick(String name, String content) throws Exception {
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        // The DATA column queried next gives the file path the provider assigned to this row. That
        // file gets real bytes because both the activity and the upload read it.
        row.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        Uri media = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor file = activity.getContentResolver().query(media, new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
            file.moveToFirst();
            Path path = Paths.get(file.getString(0));
            // Parent folders may not exist yet, so they are created before writing.
            Files.createDirectories(path.getParent());
            Files.write(path, content.getBytes(StandardCharsets.UTF_8));
        }
        activity.findViewById(R.id.browseButton).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The document id is video: followed by the MediaStore row id, which lets the activity map
        // the document back to the row.
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:" + media.getLastPathSegment());
        // Delivers the picker's result straight to the activity as if the user had chosen the
        // file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        return activity;
    }

    @Test
    public void submittedVideoReachesThePortalWithItsFields() throws Exception {
        PortalServer portal = Portal.start();
        UploadActivity activity = pick("holiday.mp4", "video bytes");
        // Only the name's start and its .mp4 ending are checked, so a name the provider made
        // unique still passes.
        assertTrue(((TextView) activity.findViewById(R.id.uploadfileText)).getText().toString().matches("holiday.*\\.mp4"));
        ((EditText) activity.findViewById(R.id.titleEditbox)).setText("Beach day");
        ((EditText) activity.findViewById(R.id.genreEditbox)).setText("Travel");
        ((EditText) activity.findViewById(R.id.descriptionEditbox)).setText("Sun and sea");
        activity.findViewById(R.id.submitButton).performClick();
        // Submitting shows the confirmation toast and finishes the screen; the transfer itself
        // runs only once the started service is driven below.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your video  will be uploaded"));
        assertTrue(activity.isFinishing());

        // Existing uploads are counted first because the server is shared across tests, so the new
        // upload is found at index before.
        int before = portal.uploads.size();
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The intent the activity started for UploadService goes to a real service instance.
        // startCommand begins a transfer that finishes on another thread, hence the wait.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        Portal.await(() -> portal.uploads.size() > before);
        PortalServer.Upload arrived = portal.uploads.get(before);
        assertEquals("Beach day", arrived.fields.get("title"));
        assertEquals("Travel", arrived.fields.get("genre"));
        assertEquals("Sun and sea", arrived.fields.get("description"));
        // The stored file must hold exactly the bytes pick wrote, showing the file part arrived
        // intact.
        assertEquals("video bytes", new String(Files.readAllBytes(arrived.file), StandardCharsets.UTF_8));
    }

    @Test
    public void submitWithoutAFileSaysSo() {
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("Please select a file to upload ", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickedFileThatIsNoVideoIsRefused() throws Exception {
        // A .mkv file is refused; below, a downloads-provider document is refused with the same
        // toast.
        UploadActivity activity = pick("clip.mkv", "other bytes");
        assertEquals("Invalid file type", ShadowToast.getTextOfLatestToast());

        // Clears the earlier toast so the second assertion cannot pass on the first toast's text.
        ShadowToast.reset();
        activity.findViewById(R.id.browseButton).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        Uri download = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "1234");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(download));
        assertEquals("Invalid file type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiverPassesOnOnlyItsOwnUpload() throws Exception {
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
        SingleUploadBroadcastReceiver receiver = new SingleUploadBroadcastReceiver();
        receiver.uploadId = "mine";
        receiver.callback = activity;
        // UploadInfo's String constructor is not public, so it is opened by reflection to build
        // infos with chosen ids.
        Constructor<UploadInfo> info = UploadInfo.class.getDeclaredConstructor(String.class);
        info.setAccessible(true);
        ServerResponse created = new ServerResponse(201, new byte[0], new LinkedHashMap<String, String>());

        // Events for another upload id reach no callback, so no toast exists after them.
        receiver.onCompleted(activity, info.newInstance("other"), created);
        receiver.onError(activity, info.newInstance("other"), null, new Exception());
        assertNull(ShadowToast.getTextOfLatestToast());
        // For its own id, the receiver passes the response code on; a code of 201 gives the toast
        // text checked below.
        receiver.onCompleted(activity, info.newInstance("mine"), created);
        assertEquals("server responseCode 201", ShadowToast.getTextOfLatestToast());
        receiver.onError(activity, info.newInstance("mine"), null, new Exception());
        assertEquals("upload failed", ShadowToast.getTextOfLatestToast());
    }
}
