/*
 * Downloads an attached file from the server, then stores it and either hands it to the caller or
 * opens it in another app. downloadAttach sends the file key through NITelecom in one of two
 * request formats. The callback from getCallBackDownloadFileAndroid receives the reply, whose data
 * arrives as Base64 chunks named image0, image1 and so on, with their number given by split_count.
 * Images are written to the app's private files directory and passed to the caller's
 * DownloadCallBack. Other files go to the public Downloads area, as a plain file before Android Q
 * or as a MediaStore entry from Q on, and are then offered to a viewer app. The static helpers
 * choose collision-free names, copy files and write MediaStore entries.
 */
package jp.co.quarivia.nilibrary.file;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.notification.NINoticeUtil;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.nilibrary.telecom.NITelecomPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadManager {

    /**
     * Used for the dialog, toasts, storage paths and starting the viewer; the callback created
     * below keeps using it after downloadAttach has returned.
     */
    private Context mContext;
    /**
     * Receives the written file on success, or null together with the raw reply when the reply
     * holds no file data.
     */
    public interface DownloadCallBack{
        void onDownloaded(File downloadedPath, JSONObject dataJSON);
    }

    public FileDownloadManager(Context context){
        this.mContext = context;
    }

    /**
     * ファイルダウンロードを開始
     */
    public void downloadAttach(JSONObject attacedFileInfoJSON, DownloadCallBack callBack){

        try {

            //画像以外はロード中ダイアログを表示
            boolean isImg = true;
            // A missing img field counts as an image, so no progress dialog is shown and the file
            // ends up in private storage.
            if(attacedFileInfoJSON.has("img")){
                isImg = (attacedFileInfoJSON.getInt("img") == 1);
            }

            Dialog dlgDownloading = null;
            // Only non-image downloads get the non-cancellable dialog; the response callback
            // cancels it on both success and error.
            if(!isImg) {
                dlgDownloading = new Dialog(mContext);
                dlgDownloading.setContentView(R.layout.dlg_download_wait);
                dlgDownloading.setCancelable(false);
                dlgDownloading.show();
            }

            // Both branches request the same downloadFileAndroid action and use the same response
            // callback: one sends flat POST parameters with taskonly, the other wraps the file key
            // in a named payload entry.
            if(NINoticeUtil.isSfassist(mContext)){
                NITelecom telecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();

                Map<String, String> postParams = new HashMap<>();
                postParams.put("downloadFileAndroid", "1");
                postParams.put("filekey", attacedFileInfoJSON.getString("filekey"));
                postParams.put("taskonly", "1");

                //ダウンロードリクエスト
                telecom.communication(postParams, getCallBackDownloadFileAndroid(dlgDownloading, callBack, isImg));
            }else {

                NITelecom telecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();

                NITelecomPayload<String, String> payload = new NITelecomPayload<>();
                Map<String, String> paramsPayload = new HashMap<>();
                paramsPayload.put("filekey", attacedFileInfoJSON.getString("filekey"));
                payload.oneSet("downloadFileAndroid", paramsPayload, getCallBackDownloadFileAndroid(dlgDownloading, callBack, isImg));

                //ダウンロードリクエスト
                telecom.communication(payload);
            }

        } catch(JSONException JE){
            // A missing filekey or a non-integer img ends up here, where it is only printed.
            JE.printStackTrace();
        }

    }


    /**
     * ダウンロードファイルデータのコールバック
     */
    private NITelecomCallBack getCallBackDownloadFileAndroid(final Dialog dialog, final DownloadCallBack callBack, final boolean isImg){

        return new NITelecomCallBack() {

            @Override
            public void onTelecomCallback(JSONObject result) {

                //ステータスダイアログを閉じる
                if(dialog != null){
                    // The dialog is cancelled before the reply is parsed, so it closes even when
                    // parsing fails.
                    dialog.cancel();
                }
                try{

                    // Unwrapping the reply when it arrives nested under the action name lets the
                    // code below read both request formats.
                    if(result.has("downloadFileAndroid")) result = result.getJSONObject("downloadFileAndroid");

                    // The presence of image0 is taken as the sign that file data is present; a
                    // reply without it is treated as a plain status message.
                    if(result.has("image0")){

                        if(isImg) {
                            // 格納先を選択
                            File parentDir = mContext.getFilesDir();
                            // A name such as ../x.pdf resolves outside the files directory, and
                            // getOutputDestinationFile then throws IllegalArgumentException
                            // instead of returning a path; writeFileData returns nothing, so the
                            // callback runs whether or not the write succeeded.
                            File filepath = getOutputDestinationFile(result.getString("name"), parentDir);
                            // ファイルを書き込み
                            writeFileData(filepath, result);
                            //ダウンロードしたファイルパスを返す
                            if(callBack != null) callBack.onDownloaded(filepath, result);
                        }else{

                            // Before Q the file is written to the public Downloads directory as a
                            // plain file; from Q on it is created through MediaStore, which the
                            // Q-only method below relies on.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){

                                //格納先を選択（外部保存領域）
                                File parentDir = getExternalSaveDir(mContext, false);
                                if(parentDir != null) {
                                    File filepath = getOutputDestinationFile(result.getString("name"), parentDir);
                                    // データを書き込む
                                    writeFileData(filepath, result);
                                    // A file that is missing or empty after the write, for example
                                    // because a chunk failed to decode, is not opened.
                                    if(filepath.exists() && filepath.length() > 0){
                                        openFileToOutSide(filepath, result, null);
                                    }
                                }

                            }else{

                                // The returned content URI is null when the insert or write
                                // failed, and then nothing is opened.
                                Uri writeUri = FileDownloadManager.writeFileOverAndroidQ(mContext, result, false);
                                if(writeUri != null) openFileToOutSide(null, result, writeUri);

                            }
                        }

                    }else{

                        // With a caller callback the reply is passed on unchanged with no file;
                        // without one, a toast appears only when status is exactly error and
                        // message is non-empty.
                        if(callBack != null) {
                            callBack.onDownloaded(null, result);
                        }else{
                            String type   = "";
                            String errMsg = "";

                            if(result.has("status"))  type = result.getString("status");
                            if(result.has("message")) errMsg = result.getString("message");

                            if (type.equals("error") && !"".equals(errMsg)) {
                                Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }catch (JSONException JE){
                    JE.printStackTrace();
                }

            }

            @Override
            public void onTelecomError(int errorStatus, String errorMessage) {

                //ステータスダイアログを閉じる
                if(dialog != null){
                    dialog.cancel();
                }
                // NITelecomError turns errorStatus into the text shown to the user.
                String errMessage = NITelecomError.getFormalMessage(mContext, errorStatus);
                Toast.makeText(mContext, errMessage, Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * 分割されたBase64のファイルデータを復号してファイルに書き込む
     */
    private void writeFileData(File outputDestination, JSONObject result){

        // ファイル出力用ストリームを作成
        FileOutputStream outputStream = null;
        try{
            // Chunks image0 through image{count-1} are appended in order; each is decoded
            // separately, so every chunk must be complete Base64 on its own, and a count of 0
            // gives an empty file.
            int count = result.getInt("split_count");
            outputStream = new FileOutputStream(outputDestination);
            // ファイルに書き出し
            for( int i=0; i<count; i++ ) {

                String imgBase64 = result.getString("image"+i);
                byte[] imgData = Base64.decode(imgBase64, Base64.DEFAULT);
                ByteArrayInputStream bis = new ByteArrayInputStream(imgData);
                byte[] buf = new byte[4096];
                int len;
                // Copies the decoded bytes in 4096-byte pieces; read returns -1 once the chunk is
                // used up.
                while ((len = bis.read(buf)) != -1){
                    outputStream.write(buf, 0, len);
                }
                bis.close();
            }
            outputStream.flush();
            outputStream.close();
            // Clearing the reference after closing means a later failure, such as a missing
            // contentstype, will not make the catch block delete the completed file.
            outputStream = null;

            //メディアスキャナーにデータを応答させる
            MediaScannerConnection.scanFile(
                    mContext,
                    new String[]{outputDestination.getAbsolutePath()},
                    new String[]{result.getString("contentstype")},
                    null);

        } catch(JSONException | IOException JE){
            JE.printStackTrace();
            // The partly written file is deleted only when the stream had been opened; if the
            // failure came before that, no file exists.
            if(outputStream != null){
                try{ outputStream.close(); }catch(IOException ignored){}
                outputDestination.delete();
            }
        }
    }

    /**
     * ファイルを外部アプリで開く。開けるアプリがなければメッセージを表示
     */
    private void openFileToOutSide(File filepath, JSONObject resultJSON, Uri fileUri){
        Uri uri;
        // ファイルを開くアプリを選択
        if(fileUri == null) {
            // Before Android N a file URI is passed directly; from N on the file is shared through
            // the FileProvider registered under the package name plus .fileprovider, because file
            // URIs may not be handed to other apps there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(filepath);
            } else {
                uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", filepath);
            }
        }else{
            uri = fileUri;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try{
            intent.setDataAndType(uri, resultJSON.getString("contentstype"));
            // MATCH_ALL lists every activity that can view this URI and MIME type; an empty list
            // means no installed app can open it.
            List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
            boolean isIntentSafe = list.size() > 0;

            if (isIntentSafe) {
                // NEW_TASK allows starting the activity from a context that is not an activity,
                // and GRANT_READ_URI_PERMISSION gives the viewer read access to the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            }else{
                String saveMsg = mContext.getString(R.string.common_download_save);
                String msg1    = mContext.getString(R.string.common_download_not_open1);
                String msg2    = mContext.getString(R.string.common_download_not_open2);
                // Joins the three resource strings: the first, a blank line, then the other two on
                // separate lines.
                String msg = saveMsg + "\n\n" + msg1 + "\n" + msg2;
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){
            // Any failure here, including a missing contentstype or a path outside the
            // FileProvider's configured roots, is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 格納先の保存ファイル名を決定し、FileオブジェクトをGet
     */
    public static File getOutputDestinationFile(String originalName, File outputDir) {
        String strDirPath = outputDir.getAbsolutePath();
        String strNew = "";
        int i = 0;
        File splitFilePath;
        int colonIdx = -1;
        String colonRight = "";
        // The split uses the last dot, so for report.v2.pdf the base is report.v2 and the
        // extension is .pdf; for a name with no dot the counter is added at the end.
        if (originalName.lastIndexOf(".") != -1){
            colonIdx = originalName.lastIndexOf(".");
            strNew = originalName.substring(0, colonIdx);
            colonRight = originalName.substring(colonIdx);
        }
        File outputFile = new File(strDirPath + "/" + originalName);
        // Tries numbered names until one is free: if a.pdf and a(1).pdf exist, the result is
        // a(2).pdf, because each candidate is built from the original base and not from the
        // previous candidate.
        while(outputFile.exists()) {
            i++;
            if (colonIdx != -1){
                splitFilePath = new File(strDirPath + "/" + strNew + "(" + i + ")" + colonRight);
            }else{
                splitFilePath = new File(strDirPath + "/" + originalName + "(" + i + ")");
            }
            outputFile = splitFilePath;
        }
        // The check runs on the final candidate, so a name that resolves outside outputDir raises
        // IllegalArgumentException rather than returning that path.
        if (!isInsideDir(outputFile, outputDir)) {
            throw new IllegalArgumentException("Invalid file name: " + originalName);
        }
        return outputFile;
    }

    private static boolean isInsideDir(File file, File dir) {
        try {
            // Canonical paths resolve .. and symbolic links on both sides, and the trailing
            // separator keeps a sibling such as files2 from matching files; if resolving fails,
            // the file counts as outside.
            String dirPath = dir.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static File getExternalSaveDir(Context context, boolean isImage){
        //書き込み先を外部ストレージに
        String saveDir = (isImage) ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS;
        // Images go to the public Pictures directory and everything else to Downloads.
        File dirPath = new File(Environment.getExternalStoragePublicDirectory(saveDir).getAbsolutePath());
        // ディレクトリが無ければ作成する
        if(!dirPath.exists() && !dirPath.mkdir()) {
            // mkdir creates only the last level, so when the parent is missing as well, a toast is
            // shown and null is returned.
            Toast.makeText(context, "Directory not created", Toast.LENGTH_SHORT).show();
            return null;
        }
        return dirPath;
    }

    /**
     * ファイルをコピーし、コピー元を削除する
     */
    public static boolean copyAndDelete(Context context, File fromPath, File toPath, String mimetype) {

        // try-with-resources closes both streams even when copying fails; opening toPath creates
        // it or truncates an existing file.
        try(InputStream in = new FileInputStream(fromPath);
            OutputStream out = new FileOutputStream(toPath)) {

            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            //コピー元は削除
            fromPath.delete();
            // The source was deleted just before this, only after every byte was written, but
            // before the streams close and without checking whether the delete succeeded.
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{toPath.getAbsolutePath()},
                    new String[]{mimetype},
                    null);
            // false follows any IOException, including one from closing the streams after the
            // source has already been deleted.
            return true;
        } catch (IOException IOE) {
            IOE.printStackTrace();
        }
        return false;
    }

    /**
     * Android Q以上で、ファイルを外部（＝画像）に対してコピー（作成）する
     * @param deleteFile 削除するファイル
     */
    public static boolean writeImageFileFromOutsideForOverQ(Context context, File deleteFile, JSONObject dataJSON){

        // Below Q the method returns false without deleting anything.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return false;

        // The given file is deleted first, whatever the MediaStore write does afterwards, so its
        // content has to be available in dataJSON.
        deleteFile.delete();

        Uri pictureUri = writeFileOverAndroidQ(context, dataJSON, true);
        if(pictureUri != null) return true;
        else                   return false;
    }

    /**
     * Android Q以上で、ファイルを外部に対して書き込む
     */
    private static Uri writeFileOverAndroidQ(Context context, JSONObject dataJSON, boolean isImage){

        // The guard is also needed because the IS_PENDING and RELATIVE_PATH columns and the
        // Downloads collection used below exist only from Q on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return null;

        Uri resultUri = null;
        try{
            // A missing name or contentstype throws here, before any entry is inserted, so nothing
            // is left behind.
            String name = dataJSON.getString("name");
            String mime = dataJSON.getString("contentstype");
            int count = -1;
            // contentsResolver の取得
            ContentResolver contentResolver = NILibraryApplication.getNILibraryApplication().getApplicationContext().getContentResolver();
            // MediaStore の MediaColumns
            ContentValues values = new ContentValues();

            // The resolver comes from the application context, not from the context argument.
            if(isImage){

                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, mime);
                // IS_PENDING 1 keeps the new entry hidden from other apps until it is cleared
                // after the write.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                resultUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            }else{

                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                resultUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            }

            // insert returns null when the entry cannot be created; then nothing is written and
            // null is returned.
            if(resultUri != null) {
                OutputStream outputStream = null;
                try {
                    //データを変換しつつ、ファイルへデータを書き込む
                    count = dataJSON.getInt("split_count");
                    // Chunks are written as in writeFileData: image0 through image{split_count-1},
                    // each decoded separately.
                    outputStream = contentResolver.openOutputStream(resultUri);
                    // ファイルに書き出し
                    for (int i = 0; i < count; i++) {

                        String imgBase64 = dataJSON.getString("image" + i);
                        byte[] imgData = Base64.decode(imgBase64, Base64.DEFAULT);
                        ByteArrayInputStream bis = new ByteArrayInputStream(imgData);
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = bis.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);
                        }
                        bis.close();
                    }
                    outputStream.flush();
                    outputStream.close();

                }catch (FileNotFoundException fne){
                    fne.printStackTrace();
                }catch (JSONException | IOException e){
                    if(outputStream != null){
                        try{ outputStream.close(); }catch(IOException ignored){}
                    }
                    // The half-written entry is removed and the error is rethrown to the outer
                    // catch, which prints it, so the method returns null.
                    contentResolver.delete(resultUri, null, null);
                    resultUri = null;
                    throw e;
                }

                // This runs after a completed write, and also when the output stream could not be
                // opened.
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                // Clearing IS_PENDING makes the entry visible to other apps.
                contentResolver.update(resultUri, values, null, null);
            }

            //呼出元で、アクセスをできるようにしておく
            return  resultUri;

        } catch(JSONException | IOException JE){
            JE.printStackTrace();
        }

        // Reached only after a JSON or IO error. An entry inserted before the error has been
        // removed, so this is null.
        return resultUri;
    }
}
