/*
 * Shows an image attachment in a WebView, either from a local content URI passed in the intent or
 * from an attachment described by JSON that is first downloaded to a file. The intent flag
 * isLocalPreview read in onCreate chooses the path and also hides the first menu item. The
 * download callback stores the downloaded file and its returned JSON in fields; the save menu
 * action reads them to copy the image to external storage. onDestroy deletes that file, so it
 * exists only while the screen is open.
 */
package jp.co.quarivia.nilibrary.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.file.FileDownloadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NIImagePreviewActivity extends AppCompatActivity {
    /**
     * Downloaded file; it is set only by the download callback and stays null for local previews,
     * which keeps the save action a no-op.
     */
    private File mDestinationFile;
    /**
     * JSON returned by the download; the save action reads its "contentstype" value below Android
     * Q.
     */
    private JSONObject mDownloadedAttatch;
    /**
     * Stays false unless the intent carries the "isLocalPreview" extra, so a missing extra means
     * the download path.
     */
    private boolean isLocalPreview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ni_image_preview);
        // Throws if the theme has no action bar; the up arrow is handled as android.R.id.home in
        // onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // get local preview or not
        Intent intent = getIntent();
        if (intent.hasExtra("isLocalPreview")) {
            isLocalPreview = intent.getBooleanExtra("isLocalPreview", false);
        }

        //initialize
        WebView webView = (WebView) findViewById(R.id.ni_image_web_view);
        // Wide viewport with overview mode starts a large image zoomed out to the screen width,
        // and built-in zoom allows pinch zoom.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // File access lets loadUrl open the file URI of the downloaded image in fileDownload.
        webView.getSettings().setAllowFileAccess(true);

        if (isLocalPreview) {
            previewLocal(getIntent());
        } else {
            fileDownload(getIntent());
        }
    }

    /**
     * preview local
     *
     * @param intent intent
     */
    private void previewLocal(Intent intent) {
        // Without a "localUri" extra nothing is loaded and the title keeps its default.
        if (intent.hasExtra("localUri")) {
            final String localUri = intent.getStringExtra("localUri");

            // open image file - web view
            WebView webView = (WebView) findViewById(R.id.ni_image_web_view);
            webView.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(localUri);


            Bitmap bitmap = null;
            InputStream stream = null;
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // First pass decodes only the bounds, filling outWidth and outHeight without
            // allocating pixels.
            bmpFactoryOptions.inJustDecodeBounds = true;

            try {
                stream = this.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(stream, null, bmpFactoryOptions);
                stream.close();

                Display display = getWindowManager().getDefaultDisplay();
                Point displaySize = new Point();

                // get display size, falling back to a direct call if reflection fails
                try {
                    // Fills displaySize through reflection; any exception falls through to the
                    // direct getSize call, so displaySize is filled either way.
                    Display.class.getMethod("getSize", Class.forName("android.graphics.Point")).invoke(display, displaySize);
                } catch (Exception ex) {
                    display.getSize(displaySize);
                }

                // Multiplier on the display size; at 1 the target box is the screen size in
                // pixels.
                int scale = 1;

                int displayWidth = displaySize.x * scale;
                int displayHeight = displaySize.y * scale;

                // Divides each image side by the screen side with integer division and adds 1.
                // Example: a 4000x3000 image on a 1080x1920 screen gives max(3+1, 1+1) = 4; an
                // image smaller than the screen gives 0+1 = 1, so it is not shrunk.
                bmpFactoryOptions.inSampleSize = Math.max(bmpFactoryOptions.outWidth / displayWidth + 1,
                        bmpFactoryOptions.outHeight / displayHeight + 1);
                // RGB_565 uses two bytes per pixel and drops alpha, halving the memory of the
                // default ARGB_8888.
                bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bmpFactoryOptions.inJustDecodeBounds = false;
                bmpFactoryOptions.inMutable = true;
                // The bounds pass used up the first stream, so the URI is opened again for the
                // real decode.
                stream = this.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(stream, null, bmpFactoryOptions);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the stream if an exception skipped the close in the try block.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // A null bitmap, from a failed open or decode, leaves the WebView empty with no
            // message.
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                // The image is inlined as a base64 PNG data URI so the WebView shows it without
                // reading the URI itself.
                String html = "<html><body><img src='{IMAGE_PLACEHOLDER}' /></body></html>";
                String encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                String source = "data:image/png;base64,"+encoded;
                String data = html.replace("{IMAGE_PLACEHOLDER}", source);

                // The asset base URL gives the inline page a file origin, and the empty history
                // URL is passed as the last argument.
                webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", "");
            }

            // Default title, replaced below only when a display name is found.
            this.setTitle(R.string.common_attach);

            //set title
            Uri localContentUri = Uri.parse(localUri);
            String scheme = localContentUri.getScheme();
            // Only content URIs are queried for OpenableColumns.DISPLAY_NAME; other schemes keep
            // the default title.
            if (scheme != null && scheme.equals("content")) {
                String[] columns = {OpenableColumns.DISPLAY_NAME};
                Cursor cursor = this.getContentResolver().query(localContentUri, columns, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                        //skip display names that contain this app's package name
                        if (displayName != null && !displayName.contains(getPackageName())) {
                            this.setTitle(displayName);
                        }
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * file download
     *
     * @param intent intent
     */
    private void fileDownload(Intent intent) {
        try {
            // The "attach" extra must hold JSON text; a JSONException is only printed and leaves
            // the screen with its layout but no title or download.
            JSONObject attach = new JSONObject(intent.getStringExtra("attach"));

            //title
            if (attach.has("name") && !attach.getString("name").equals("")) {
                this.setTitle(attach.getString("name"));
            } else {
                this.setTitle(R.string.common_attach);
            }

            FileDownloadManager fileDownloadManager = new FileDownloadManager(this);

            findViewById(R.id.ni_image_preview_progress).setVisibility(View.VISIBLE);

            // The callback runs when the download finishes; it hides the progress view and then
            // shows either the error or the file.
            fileDownloadManager.downloadAttach(attach, (destinationFile, downloadedAttatch) -> {
                mDestinationFile = destinationFile;
                mDownloadedAttatch = downloadedAttatch;

                findViewById(R.id.ni_image_preview_progress).setVisibility(View.GONE);

                try {
                    // A "status" of "error" shows the optional non-empty "message" as a toast and
                    // closes the screen; any other status shows the file.
                    if (downloadedAttatch.has("status") && downloadedAttatch.getString("status").equals("error")) {
                        if (downloadedAttatch.has("message") && !"".equals(downloadedAttatch.getString("message"))) {
                            Toast.makeText(NIImagePreviewActivity.this, downloadedAttatch.getString("message"), Toast.LENGTH_LONG).show();
                        }
                        finish();
                    } else {
                        WebView webView = (WebView) findViewById(R.id.ni_image_web_view);
                        webView.setVisibility(View.VISIBLE);

                        // Loads the file through its file: URI, which depends on
                        // setAllowFileAccess set in onCreate.
                        webView.loadUrl(String.valueOf(destinationFile.toURI()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ni_image_preview, menu);

        //change visible
        MenuItem menuItem = menu.getItem(0);
        // Local previews have no downloaded file, so the first menu item is hidden.
        if (isLocalPreview) {
            menuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Disables the item and re-enables it after one second, so repeated taps are ignored.
        NIUIEvent.antiRenda(item);

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_save_img) {
            boolean isSuccess = false;
            // Returns without saving until the download callback has set both fields.
            if (mDestinationFile == null || mDownloadedAttatch == null) {
                return true;
            }

            // Below Android Q the file is copied into the external save directory under a name
            // made from the downloaded file name; from Q onward a separate helper writes it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File destDir = FileDownloadManager.getExternalSaveDir(this, true);
                if (destDir != null) {
                    // get file names
                    File destFile = FileDownloadManager.getOutputDestinationFile(mDestinationFile.getName(), destDir);

                    // copy and moving file
                    try {
                        // A JSONException for a missing "contentstype" leaves isSuccess false, so
                        // the screen stays open with no toast.
                        isSuccess = FileDownloadManager.copyAndDelete(this, mDestinationFile, destFile, mDownloadedAttatch.getString("contentstype"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (isSuccess) {
                        Toast.makeText(this, getString(R.string.common_download_save), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            } else {
                // On failure nothing is shown and the screen stays open.
                isSuccess = FileDownloadManager.writeImageFileFromOutsideForOverQ(this, mDestinationFile, mDownloadedAttatch);
                if (isSuccess) {
                    Toast.makeText(this, getString(R.string.common_download_save), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //delete file
        if (mDestinationFile != null) {
            // Removes the downloaded file whenever the activity is destroyed, whether or not it
            // was saved.
            mDestinationFile.delete();
        }
    }
}
