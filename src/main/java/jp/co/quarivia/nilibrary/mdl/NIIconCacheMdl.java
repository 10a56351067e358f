/*
 * Caches icons as Orma rows of key and update time, while the image bytes live as JPEG files named
 * key.jpg under icon_cache in the app files directory. saveIconCache resizes and writes the files,
 * then replaces the rows; loadIconCache and getKeysUpdateIcon read rows back and attach each file
 * as Base64 in IconCache.data. getKeysUpdateIcon compares server update times with cached ones to
 * report which sl_ and uf_ ids need fetching, and deletes rows for keys the server marks empty.
 * Icons of the logged-in user are also mirrored into a separate file.
 */
package jp.co.quarivia.nilibrary.mdl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.schedule.database.DatabaseTask;
import jp.co.quarivia.schedule.database.DatabaseTaskProcs;
import jp.co.quarivia.nilibrary.database.IconCache;
import jp.co.quarivia.nilibrary.database.OrmaDatabase;
import jp.co.quarivia.nilibrary.notification.NINoticeUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NIIconCacheMdl {

    public interface saveIconCacheCallBack{
        void onSaved();
    }

    public interface LoadIconCacheCallBack{
        void onLoadSuccess(List<IconCache> iconCacheList);
    }

    public interface GetSidsUpdateIconCallback {
        void onSuccess(String sids, String ufids, List<IconCache> iconCacheList);
    }

    /**
     * iconupddt maps each key to its server update time as a string, an empty string meaning the
     * icon is gone. The callback gets the ids with the sl_ and uf_ markers stripped, comma-joined,
     * and deleted keys never appear in sids or ufids.
     */
    public void getKeysUpdateIcon(JSONObject iconupddt,  GetSidsUpdateIconCallback getSidsUpdateIconCallback) {

        Iterator<String> itr = iconupddt.keys();

        ArrayList<String> delKeyList = new ArrayList<>();

        final NILibraryApplication context = NILibraryApplication.getNILibraryApplication();
        String loginUserId = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().getAccountInfo().getString("id");

        try {
            //削除リストを作成
            while (itr.hasNext()) {
                String key = itr.next();

                // Only empty values mark a deletion here; numeric values are read later with
                // getLong.
                String upddt_at = iconupddt.getString(key);
                if (upddt_at.equals("")) {
                    delKeyList.add(key);

                    //ログインユーザの情報を削除する場合、端末に保存しているアイコンデータ等を削除
                    if(key.contains("sl_")){
                        if(key.replace("sl_","").equals(loginUserId)){
                            updateLoginUserIconSpecial(context,null);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The full key list, deleted keys included, is captured as one comma-joined string for use
        // inside the task.
        final String searchKey = StringUtils.join(iconupddt.keys(), ",");

        new DatabaseTask(new DatabaseTaskProcs() {

            // These fields are filled in doInBackground and read in onPostExecute to carry the
            // results to the callback.
            List<IconCache> iconCacheList = new ArrayList<>();

            //出力用
            String sids = "";
            String ufids = "";

            @Override
            public Integer doInBackground() {

                OrmaDatabase orma = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getOrmaDatabase();

                // Deletion and selection share one transaction; deleted keys are removed first, so
                // the select cannot return their rows and getLong below never meets their empty
                // values.
                orma.transactionNonExclusiveSync(()->{

                    //Delete Icon Data
                    orma.deleteFromIconCache().keyIn(delKeyList).execute();

                    //取得するkey一覧
                    String[] icons;

                    icons = StringUtils.split(searchKey, ",");
                    ArrayList icon_array = new ArrayList(Arrays.asList(icons));

                    //param keys exists Data
                    iconCacheList = orma.relationOfIconCache().keyIn(icon_array).orderByKeyAsc().selector().toList();

                    // With cached rows only stale or uncached keys are requested; with none, every
                    // key is.
                    if (iconCacheList.size() > 0) {

                        for (IconCache ico : iconCacheList) {

                            // A row whose file is missing gets an empty data string.
                            ico.data = readIconData(context, ico.key);
                        }

                        //apiにアイコンキーを渡す
                        try {

                            List<String> updateList = new ArrayList<>();
                            List<String> exsList = new ArrayList<>();

                            // Example: server sl_12 at 30 against cached 20 goes into updateList,
                            // sl_7 at 10 against cached 10 does not, and an uncached uf_9 is added
                            // by the loop below.
                            for (IconCache ico : iconCacheList) {

                                //更新日付を確認
                                if (iconupddt.getLong(ico.key) > ico.upddt) {
                                    updateList.add(ico.key);
                                }

                                exsList.add(ico.key);
                            }

                            //新規キーをupdateListに追加
                            Iterator<String> itr = iconupddt.keys();
                            while (itr.hasNext()) {

                                String key = itr.next();

                                if (!exsList.contains(key)) {
                                    updateList.add(key);
                                }
                            }

                            // Joining and splitting here only turns updateList into an array.
                            if (updateList.size() > 0) {
                                icons = StringUtils.split(StringUtils.join(updateList, ","), ",");
                            }else{
                                icons = new String[]{};
                            }

                        } catch (JSONException e) {
                            // A value getLong cannot read drops every key, so nothing is requested
                            // this time.
                            e.printStackTrace();
                            icons = new String[]{};
                        }
                    } else {
                        icons = StringUtils.split(searchKey, ",");
                    }

                    List<String> ufsl = new ArrayList<String>();
                    List<String> sl = new ArrayList<String>();

                    //sl_ と uf_ のキーを抽出
                    for(String key : icons){

                        // Deleted keys are skipped here too, which matters for the branch that
                        // takes every key when no rows were cached.
                        if(delKeyList.contains(key)  == true){
                            continue;
                        }
                        // A key is sorted by whether it contains sl_ or uf_ anywhere, sl_ first;
                        // replace removes every occurrence, and keys with neither marker are
                        // dropped.
                        if(key.contains("sl_") == true){
                            sl.add(key.replace("sl_", ""));
                        }else if(key.contains("uf_") == true){
                            ufsl.add(key.replace("uf_", ""));
                        }

                    }

                    ufids = StringUtils.join(ufsl.toArray(),",");
                    sids = StringUtils.join(sl.toArray(), ",");

                });

                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {

                // iconCacheList holds every cached row found with its file data, including rows
                // that were not stale.
                getSidsUpdateIconCallback.onSuccess(sids,ufids,iconCacheList);
            }
        }).execute();


    }

    /**
     * iconObj maps key to {upddt, data as Base64}. Files are written on the calling thread before
     * the database task runs. Entries with bad JSON, data that is not an image or a failed file
     * write are skipped. The callback always fires, right away if no entry was valid.
     */
    public void saveIconCache(JSONObject iconObj , saveIconCacheCallBack saveIconCacheCallBack) {

        //insertするデータ
        final List<IconCache> inputs = new ArrayList<>();
        //delete対象
        final List<String> updateKeys = new ArrayList<>();

        final NILibraryApplication context = NILibraryApplication.getNILibraryApplication();
        String loginUserId = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().getAccountInfo().getString("id");

        String key;
        //JSONデータでループ
        for(Iterator<String> itr = iconObj.keys(); itr.hasNext();) {

            key = itr.next();

            JSONObject _obj = null;
            try {
                _obj = iconObj.getJSONObject(key);

                IconCache ic = new IconCache();
                ic.key = key;
                ic.upddt = _obj.getLong("upddt");
                // The file is written before the row is queued, so an entry whose write throws
                // never reaches inputs or updateKeys and its existing row is left as it is.
                writeIconData(context,ic.key,_obj.getString("data"));

                inputs.add(ic);
                updateKeys.add(key);

                //ログインユーザのアイコンの場合、端末に保存しているアイコンデータを更新
                if(key.contains("sl_")){
                    if(key.replace("sl_","").equals(loginUserId)){
                        // The login user's file gets the raw decoded bytes, not the resized JPEG
                        // written to icon_cache.
                        updateLoginUserIconSpecial(context,_obj.getString("data"));
                    }
                }

            } catch (JSONException | IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if(inputs.size() >0 ) {

            new DatabaseTask(new DatabaseTaskProcs() {

                @Override
                public Integer doInBackground() {
                    OrmaDatabase orma = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getOrmaDatabase();

                    // Deleting the same keys before inserting makes the insert act as a replace
                    // within one transaction.
                    orma.transactionNonExclusiveSync(() -> {

                        //update対象を削除
                        orma.relationOfIconCache().deleter().keyIn(updateKeys).execute();

                        //レコード挿入
                        orma.relationOfIconCache().inserter().executeAll(inputs);

                    });

                    return DatabaseTask.DB_PROC_OK;
                }

                @Override
                public void onPostExecute(Integer result) {

                    saveIconCacheCallBack.onSaved();

                }
            }).execute();

        }else{
            saveIconCacheCallBack.onSaved();
        }

    }

    /**
     * Returns rows whose key is in iconCacheKeys, sorted by key, each with its file as Base64;
     * keys without a row are absent and the list may be empty.
     */
    public void loadIconCache(LoadIconCacheCallBack loadIconCacheCallBack , HashSet<String> iconCacheKeys){

        final NILibraryApplication context = NILibraryApplication.getNILibraryApplication();

        new DatabaseTask(new DatabaseTaskProcs() {

            List<IconCache> iconCacheList = new ArrayList<>();

            @Override
            public Integer doInBackground() {

                OrmaDatabase orma = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getOrmaDatabase();

                orma.transactionNonExclusiveSync(()->{

                    ArrayList iconKeys = new ArrayList(iconCacheKeys);

                    //パラメータのkeyと一致しているデータを取得
                    List<IconCache> _iconCaches = orma.relationOfIconCache().keyIn(iconKeys).orderByKeyAsc().selector().toList();

                    iconCacheList.addAll(_iconCaches);

                    for (IconCache ico : iconCacheList) {

                        ico.data = readIconData(context,ico.key);
                    }

                });

                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {

                loadIconCacheCallBack.onLoadSuccess(iconCacheList);

            }
        }).execute();

    }

    //ログインユーザのアイコンを更新
    private void updateLoginUserIconSpecial(Context context,String data){

        String fileName;
        // The file name depends on NINoticeUtil.isSfassist: icon.jpg when it returns true,
        // usericon.jpg otherwise, both in the app's private files.
        if(NINoticeUtil.isSfassist(context) == true){
            fileName = "icon";
        }else{
            fileName = "usericon";
        }

        // Null or empty data deletes the file instead of writing it.
        if(data == null || "".equals(data)){
            context.deleteFile(fileName + ".jpg");
            return;
        }

        byte[] filedata = Base64.decode(data,Base64.DEFAULT);

        FileOutputStream fileout = null;
        try {

            fileout = context.openFileOutput(fileName + ".jpg", Context.MODE_PRIVATE);
            fileout.write(filedata);

        } catch (IOException e) {
            // A failed write is only logged; the caller is not told.
            e.printStackTrace();
        }finally {

            if(fileout != null){
                try {
                    fileout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void writeIconData(Context context, String key, String data) {

        // Decodes the Base64 data, shrinks the image so neither side exceeds 200 pixels,
        // re-encodes it as JPEG at quality 100 and writes icon_cache/key.jpg; non-image data or a
        // failed write throws IllegalStateException, which saveIconCache catches to skip the
        // entry.
        byte[] filedata = Base64.decode(data, Base64.DEFAULT);

        Bitmap bm = BitmapFactory.decodeByteArray(filedata , 0, filedata.length);
        if (bm == null) {
            throw new IllegalStateException("icon data is not an image: " + key);
        }

        int width = bm.getWidth();
        int height = bm.getHeight();

        // The loops find the smallest integer divisor bringing each side to 200 or less, and the
        // larger divisor scales both sides: 450x300 gives 3 and 2, so div is 3 and the result is
        // 150x100.
        if(width > 200 || height > 200){

            int val_w = 1;
            int val_h = 1;
            if(width > 200){

                for(;width/val_w > 200;){
                    val_w++;
                }
            }
            if(height > 200){
                for(;height/val_h > 200;){
                    val_h++;
                }
            }

            int div = Math.max(val_w,val_h);
            bm = Bitmap.createScaledBitmap(bm,width/div,height/div,false);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        FileOutputStream fileout = null;
        try {
            String outPath = context.getFilesDir().getPath() + "/icon_cache/";

            File outdir = new File(outPath);

            // mkdir creates only the last directory, which is enough because getFilesDir returns
            // an existing directory.
            if(outdir.exists() == false){
                outdir.mkdir();
            }

            fileout = new FileOutputStream(iconFile(outdir, key));
            fileout.write(byteArray);

        } catch (IOException e) {
            e.printStackTrace();
            // Rethrowing as IllegalStateException lets saveIconCache catch it together with JSON
            // errors.
            throw new IllegalStateException(e);
        }finally {

            if(fileout != null){
                try {
                    fileout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Resolves key.jpg inside dir and throws IOException when its canonical path falls outside
     * dir, so a key such as ../x is rejected.
     */
    private File iconFile(File dir, String key) throws IOException {
        File target = new File(dir, key + ".jpg");
        String base = dir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("invalid icon key: " + key);
        }
        return target;
    }

    /**
     * Returns the file for key as Base64, or an empty string when iconFile rejects the key or the
     * file cannot be opened or read.
     */
    public String readIconData(Context context, String key) {
        String data = "";

        FileInputStream in = null;

        try {

            String outPath = context.getFilesDir().getPath() + "/icon_cache/";

            File target = iconFile(new File(outPath), key);

            // The buffer is sized from the file length, which is 0 for a missing file; opening it
            // then throws and the empty string is returned.
            byte bytes[] = new byte[(int)target.length()];

            in =new FileInputStream(target);
            in.read(bytes);

            data = Base64.encodeToString(bytes,Base64.DEFAULT);

        } catch (IOException e) {
            e.printStackTrace();
        }finally {

            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;

    }
}
