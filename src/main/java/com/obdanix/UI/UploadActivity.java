/*
 * A form screen that uploads a chosen video, with its title, genre and description, as a multipart
 * POST. The browse button opens a video picker. onActivityResult turns the returned content URI
 * into a file system path and file name, kept in selectedImagepath and selectedFilename, and
 * clears the shown name for paths not ending in mp4 or 3gp. Submit checks the shown name, then
 * starts a background upload under a random id. That id and this activity are handed to the upload
 * receiver, which is registered in onResume and unregistered in onPause.
 */
package com.obdanix.UI;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.droid.videos.xvideosasia.R;
import com.obdanix.UI.Receivers.SingleUploadBroadcastReceiver;

import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

public class UploadActivity extends AppCompatActivity implements SingleUploadBroadcastReceiver.UploadListener{
    EditText genreEditText;

    EditText titleEditText;
    EditText descriptionEditText;
    TextView fileNameText;
    Button browseButton;
    Button submitButton;
    /**
     * One receiver instance is reused; each submit overwrites its uploadId and callback, so it
     * tracks only the latest upload.
     */
    private final SingleUploadBroadcastReceiver uploadReceiver =
            new SingleUploadBroadcastReceiver();
    /**
     * Last path segment of selectedImagepath; both fields are set in onActivityResult, read on
     * submit, and null until a file is picked.
     */
    private String selectedFilename;
    private String selectedImagepath;

    @Override
    protected void onResume() {
        super.onResume();
        uploadReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
    }

    private static final String TAG = "AndroidUploadService";
    /*
     * Custom TitleBar Android
     */
    private ActionBar mActionbar;
    private TextView mTitle;
    private ImageView mUploadView;
    private ImageView backImageView;    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_form);
        /*
         * Custom TitleBar
         */
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.custom_titlebar, null);
        mActionbar = getSupportActionBar();
        mActionbar.setCustomView(mCustomView);
        mActionbar.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#0285ff")));
        mTitle = (TextView) mActionbar.getCustomView().findViewById(
                R.id.title);
        backImageView=(ImageView)mActionbar.getCustomView().findViewById(R.id.back_button_view);
        backImageView.setImageResource(R.drawable.arrow_left);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();                

            }
        });
        mActionbar.setDisplayShowHomeEnabled(false);
        mActionbar.setDisplayHomeAsUpEnabled(false);
        mActionbar.setHomeAsUpIndicator(R.drawable.arrow_left);
        // setDisplayOptions replaces every flag with DISPLAY_SHOW_CUSTOM alone, so only the custom
        // title view shows, whatever the calls above set.
        mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mTitle.setText("Upload Video");
        genreEditText = (EditText)findViewById(R.id.genreEditbox);
        titleEditText = (EditText)findViewById(R.id.titleEditbox);
        descriptionEditText = (EditText)findViewById(R.id.descriptionEditbox);
        fileNameText = (TextView)findViewById(R.id.uploadfileText);  
        //submit button
        browseButton = (Button)findViewById(R.id.browseButton);
        submitButton = (Button)findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Submit needs a shown name that is non-empty and differs, ignoring case, from the
                // prompt text; a rejected pick clears the name, so submit then shows the
                // select-a-file toast.
                if(fileNameText!= null && fileNameText.getText().toString().length()!=0 && !fileNameText.getText().toString().equalsIgnoreCase("select your video (*.mp4,*.3gp)"))
                {
                    String selectedImagepathfinal=selectedImagepath;
                    String selectedFilenamefinal=selectedFilename;
                    try{
                        // The same random id is given to the receiver and the request, so both
                        // refer to this one upload.
                        final String uploadId = UUID.randomUUID().toString();

                        // Set before startUpload, so the receiver already holds the id and
                        // callback when the first upload event can arrive.
                        uploadReceiver.callback=UploadActivity.this;
                        uploadReceiver.uploadId=uploadId;


                        // startUpload hands the request to the library's background upload
                        // service, which retries a failed upload at most 2 times and shows a
                        // default progress notification.
                        new MultipartUploadRequest(UploadActivity.this, uploadId, "http://m.portal.example/UploadAPI/FileUpload")
                                .addFileToUpload(selectedImagepathfinal, selectedFilenamefinal)
                                .addParameter("client", "APP_CLIENT")
                                .addParameter("appName", getResources().getString(R.string.app_name))
                                .addParameter("title", String.valueOf(titleEditText.getText()))
                                .addParameter("genre",String.valueOf(genreEditText.getText()))
                                .addParameter("description",String.valueOf(descriptionEditText.getText()))
                                .addParameter("mid", Application.googleAccountName)
                                .addParameter("aid",Application.androidId)
                                .setNotificationConfig(new UploadNotificationConfig())
                                .setMaxRetries(2)
                                .startUpload(); //Starting the upload


                        Toast.makeText(UploadActivity.this, "Your video  will be uploaded . we Will inform once it is moved into portal", 
                                Toast.LENGTH_LONG).show();  
                        // The screen closes as soon as the upload is queued; the upload itself
                        // carries on in the service.
                        onBackPressed();
                    }
                    catch(Exception e)
                    {
                        e.getMessage();
                        // An exception while building or starting the request gives the same toast
                        // as a failed upload.
                        onUploadError();
                    }


                }else{
                    Toast.makeText(UploadActivity.this, "Please select a file to upload ", 
                            Toast.LENGTH_LONG).show();
                }
            }
        }); 

        browseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // On KITKAT and later the picker returns a document URI, which onActivityResult
                // resolves through DocumentsContract; older versions use a GET_CONTENT chooser.
                // Both use request code 1, which onActivityResult checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // For >= Kitkat
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("video/*");
                    startActivityForResult(i, 1);
                } else {
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,"Select Video"), 1);

                }
            }
        });

        mUploadView = (ImageView) mCustomView.findViewById(R.id.upload_image);
        mUploadView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1){
                Uri uri = data.getData();
                String path= "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // getDocumentId expects a document URI, matching the OPEN_DOCUMENT picker used
                    // on this API level; an id such as "video:42" splits into "video" and "42",
                    // and the query below looks up video _ID 42.
                    String wholeID = DocumentsContract.getDocumentId(uri);

                    // Split at colon, use second item in the array; an id without one matches no video
                    String[] idParts = wholeID.split(":");
                    String id = idParts.length > 1 ? idParts[1] : "";

                    String[] column = { MediaStore.Video.Media.DATA };     

                    // where id is equal to             
                    String sel = MediaStore.Video.Media._ID + "=?";

                    // Looks up the DATA column of the video with that _ID in external storage; if
                    // no row matches, filePath stays empty.
                    Cursor cursor = getContentResolver().
                            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
                                    column, sel, new String[]{ id }, null);

                    String filePath = "";

                    int columnIndex = cursor.getColumnIndex(column[0]);

                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();

                    path = filePath;
                } else {
                    String[] proj = { MediaStore.Video.Media.DATA };
                    // loadInBackground runs the query on the calling thread here;
                    // Images.Media.DATA names the same _data column as the Video projection.
                    CursorLoader c_loader=new CursorLoader(this,uri,proj,null,null,null);
                    Cursor cursor = c_loader.loadInBackground();
                    if (cursor != null) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        path=cursor.getString(column_index);
                        cursor.close();
                    }
                }
                selectedImagepath=path;
                // Parsing the path as a Uri keeps only its file name, e.g.
                // "/storage/emulated/0/DCIM/clip.mp4" gives "clip.mp4".
                Uri returnUri = Uri.parse(path);
                String fullPath = returnUri.getLastPathSegment();
                fileNameText.setText(fullPath);
                selectedFilename=fullPath;
                // The suffix check is case-sensitive, so "clip.MP4" is rejected; a rejected pick
                // clears only the shown name, while selectedImagepath and selectedFilename keep
                // the rejected values.
                if(path.endsWith("mp4")||path.endsWith("3gp")){
                }
                else{
                    fileNameText.setText("");
                    Toast.makeText(this, "Invalid file type",  Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        /*
         * Custom TitleBar Android
         */
        mUploadView.setVisibility(View.VISIBLE);
        finish();  
    }


    @Override
    public void onUploadError() {
        Toast.makeText(this, "upload failed", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUploadSuccess(int responseCode) {
        // Shows the server response code that the upload receiver passes in.
        Toast.makeText(this, "server responseCode "+responseCode, Toast.LENGTH_LONG).show();

    }
}
