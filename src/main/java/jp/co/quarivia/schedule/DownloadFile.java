/*
 * Downloads one file from the server and opens it in another app, showing a cancellable Snackbar
 * while the download runs. setFileData must supply the key, name and size before execute.
 * onPreExecute checks external storage and shows the Snackbar. doInBackground then sends a
 * loadFile request whose callback writes the Base64 parts into a file under the public Downloads
 * folder. The file is then offered to an app through an ACTION_VIEW intent, or a Toast shows its
 * saved path; cancellation is checked between steps.
 */
package jp.co.quarivia.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFile extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "DownloadFile";
    private Context mContext;
    private Map<String, String> mFileData;
    private Snackbar mSb;
    /**
     * Set false by a failed storage check, which makes doInBackground return without sending a
     * request.
     */
    private Boolean mExec;
    private View mView;

    public DownloadFile(Context context, View view) {
        mContext = context;
        mView = view;
        mExec = false;
    }

    public void setFileData(Map<String, String> fileData) {
        mFileData = fileData;
    }

    @Override
    protected void onPreExecute() {
        // The checks stop at the first failure, so at most one Toast is shown.
        mExec = true;

        //ファイルストレージのread Writeができるか確認
        if (!isExternalStorageWritable() && mExec) {
            Toast.makeText(mContext, mContext.getString(R.string.msg_external_storage_not_write), Toast.LENGTH_SHORT).show();
            mExec = false;
        }
        if (!isExternalStorageReadable() && mExec) {
            Toast.makeText(mContext, mContext.getString(R.string.msg_external_storage_not_read), Toast.LENGTH_SHORT).show();
            mExec = false;
        }

        if (mExec) {
            showDownloadStart();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean ret = false;
        if (!mExec) {
            return ret;
        }
        // The request carries only the command and the file key.
        Map<String, String> data = new HashMap<>();
        data.put("command", "loadFile");
        data.put("key", mFileData.get("key"));
        if (isCancelled()) {
            dismissSnackbar();
            return ret;
        }
        // The callback, not this method, writes and opens the file. doInBackground returns true
        // after communication returns, whatever the callback did.
        NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom().communication(data, new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject jsonObject) {
                if (isCancelled()) {
                    dismissSnackbar();
                    return;
                }
                // Any response closes the Snackbar first.
                if (mSb != null) mSb.dismiss();

                try {
                    // A status of "error" shows the server message, if one is present, and stops.
                    // A JSON error here is only logged, and processing continues.
                    if (jsonObject.has("status")) {
                        String status = jsonObject.getString("status");
                        if ("error".equals(status)) {
                            if (jsonObject.has("message")) {
                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                try {
                    // A response without image0 is ignored.
                    if (jsonObject.has("image0")) {
                        String filePath = getFilePath();
                        // null means the key or name resolved outside the package folder, so
                        // nothing is written.
                        if (filePath == null) {
                            return;
                        }
                        if (isCancelled()) {
                            dismissSnackbar();
                            return;
                        }
                        File file = new File(filePath);
                        // Any earlier copy is removed, so the parts go into a fresh file.
                        if (file.exists()) {
                            file.delete();
                        }
                        if (isCancelled()) {
                            dismissSnackbar();
                            return;
                        }
                        // Parts are decoded and appended in index order; split_count 3 reads
                        // image0, image1 and image2.
                        int splitCount = jsonObject.getInt("split_count");
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            for (int idx = 0; idx < splitCount; idx++) {
                                // Cancelling mid-write deletes the partial file and closes the
                                // stream.
                                if (isCancelled()) {
                                    file.delete();
                                    out.flush();
                                    out.close();
                                    dismissSnackbar();
                                    return;
                                }
                                String partBase64 = jsonObject.getString("image" + String.valueOf(idx));
                                // Flag 0 is Base64.DEFAULT.
                                byte[] decodedByte = Base64.decode(partBase64, 0);
                                InputStream is = new ByteArrayInputStream(decodedByte);
                                byte[] buf = new byte[4096];
                                int read;
                                while ((read = is.read(buf)) != -1) {
                                    out.write(buf, 0, read);
                                }
                                is.close();
                            }
                        } catch (JSONException | IOException ex) {
                            // A missing part or a write error closes the stream and deletes the
                            // partial file, then rethrows to the outer handlers, which only log.
                            out.close();
                            file.delete();
                            throw ex;
                        }
                        out.flush();
                        out.close();
                        if (isCancelled()) {
                            dismissSnackbar();
                            return;
                        }
                        // Only a non-empty file is opened.
                        if (file.exists() && file.length() > 0) {
                            String extension = jsonObject.getString("extension");
                            String contentstype = jsonObject.getString("contentstype");
                            String mimeType = getMimeType(extension, contentstype);
                            final Uri contentUri;
                            // Below API 24 a plain file URI is used. From 24 on, the file is
                            // shared through the FileProvider authority instead.
                            if (Build.VERSION.SDK_INT < 24) {
                                contentUri = Uri.fromFile(file);
                            } else {
                                contentUri = FileProvider.getUriForFile(mContext, "jp.co.quarivia.schedule.fileprovider", file);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(contentUri, mimeType);
                            // Checks for a handling activity first. With none, or if startActivity
                            // throws, a Toast gives the save location instead.
                            List list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                            boolean isIntentGood = list.size() > 0;
                            try {
                                if (isIntentGood) {
                                    // NEW_TASK lets the start succeed from a non-Activity context.
                                    // The read grant lets the viewer open the content URI.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    mContext.startActivity(intent);
                                } else {
                                    String msgDownloadSave = mContext.getString(R.string.msg_download_save);
                                    String msgDownloadNotOpen1 = mContext.getString(R.string.msg_download_not_open1);
                                    String msgDownloadNotOpen2 = mContext.getString(R.string.msg_download_not_open2);
                                    String msgDownloadPlace = mContext.getString(R.string.msg_download_place);
                                    String message = msgDownloadSave + "\n\n" + msgDownloadNotOpen1 + "\n" + msgDownloadNotOpen2 + "\n\n" + msgDownloadPlace + "：" + filePath;
                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                String msgDownloadSave = mContext.getString(R.string.msg_download_save);
                                String msgDownloadNotOpen1 = mContext.getString(R.string.msg_download_not_open1);
                                String msgDownloadNotOpen2 = mContext.getString(R.string.msg_download_not_open2);
                                String msgDownloadPlace = mContext.getString(R.string.msg_download_place);
                                String message = msgDownloadSave + "\n\n" + msgDownloadNotOpen1 + "\n" + msgDownloadNotOpen2 + "\n\n" + msgDownloadPlace + "：" + filePath;
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onTelecomError(int status, String errorMessage) {
                // On a transport error only the Snackbar is closed; no message is shown.
                if (mSb != null) mSb.dismiss();
            }
        });
        return true;
    }

    /**
     * Sizes above 20 MiB (20,971,520 bytes) return false; exactly that size returns true.
     */
    private Boolean isFileSizeWithinLimit(int size) {
        //20MBを超える場合はfalse
        final int MAX_LOAD_SIZE = 1024 * 1024 * 20;
        return !(MAX_LOAD_SIZE < size);
    }

    private void dismissSnackbar() {
        if (mSb != null) mSb.dismiss();
    }

    /**
     * Parses size from the file data, and a non-numeric value throws NumberFormatException. Above
     * 10 MiB (10,485,760 bytes) the large-download message is used. The Snackbar stays until
     * dismissed, and its cancel action cancels the task with interruption.
     */
    private void showDownloadStart() {
        int size = Integer.valueOf(mFileData.get("size"));
        String message = mContext.getString(R.string.msg_download);
        if (size > 1024 * 1024 * 10) {
            message = mContext.getString(R.string.msg_download_large);
        }
        mSb = Snackbar.make(mView, message, Snackbar.LENGTH_INDEFINITE);
        mSb.getView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        mSb.setAction(mContext.getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(true);
                mSb.dismiss();
            }
        });
        mSb.setActionTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
        ((Snackbar.SnackbarLayout) mSb.getView()).setMinimumWidth(mView.getWidth());
        mSb.show();
    }

    /**
     * Builds Downloads/<package>/<part after '@'>/download<part before '@'>/<name>. For example,
     * key "12@abc" and name "a.pdf" give …/jp.co.quarivia.schedule/abc/download12/a.pdf. A key
     * without '@' throws at keys[1].
     */
    private String getFilePath() {
        //keyからDirectoryを設定
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // baseDir is the package folder that every returned path must stay inside.
        dirPath += "/" + mContext.getPackageName();
        File baseDir = new File(dirPath);

        String[] keys = mFileData.get("key").split("@");
        dirPath += "/" + keys[1];
        dirPath += "/download" + keys[0];

        File dir = new File(dirPath);
        String filePath = dirPath + "/" + mFileData.get("name");
        // Both the folder and the file are compared after canonical resolution, so a key or name
        // with ".." segments that climbs above the package folder yields null.
        if (!isWithin(baseDir, dir) || !isWithin(baseDir, new File(filePath))) {
            return null;
        }
        // Folders are created only after both checks pass.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return filePath;
    }

    private static boolean isWithin(File base, File target) {
        try {
            // The trailing separator makes the prefix match whole folder names, so a sibling such
            // as schedule2 does not match schedule. The base itself also fails. An IOException
            // counts as outside.
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writable only when storage is fully mounted.
     */
    private Boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    // 外部ストレージの読み取り
    private Boolean isExternalStorageReadable() {
        // Read-only mounts also count as readable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Maps the extension through MimeTypeMap, falling back to the server's contentstype when the
     * extension is empty or unknown. For example, "pdf" gives application/pdf, while an unmapped
     * extension returns contentstype.
     */
    private String getMimeType(String extension, String contentstype) {
        String mimeType;
        mimeType = "";
        if (!extension.equals("")) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (mimeType == null || mimeType.equals("")) {
            mimeType = contentstype;
        }
        return mimeType;
    }
}
