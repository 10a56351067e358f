/*
 * Sends form or multipart POST requests through OkHttp and reports each outcome, as a JSONObject
 * or an error code, to an NITelecomCallBack on the handler's thread. The communication methods
 * delegate to NIAuth.communicateInterception. The public lowCommunication packs the payload into a
 * "json" field plus a "com:" key and queues the work until a client is set; the private one then
 * builds the request, attaching files marked with FILE_SIGN keys. HTTP error statuses map to
 * NITelecomError codes, image bodies are saved to a cache file, and other bodies are parsed as a
 * "nijs" envelope. fileNamesList and attachMime are shared state that each multipart send reads
 * and then resets.
 */
package jp.co.quarivia.nilibrary.telecom;

import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NITelecom {
    private static final String TAG = "NITelecom";
    //OKHttpClientを取得して使用します。
    private OkHttpClient client;
    //Fileの名前を keyに
    private List<String> fileNamesList =new ArrayList<>();
    /**
     * Keys are zero-based file positions as strings ("0", "1", …) and values are MIME types; the
     * map is consulted only when files are attached.
     */
    private HashMap<String,String> attachMime = new HashMap<>();
    /**
     * successBacking and errorBacking post every callback to this handler.
     */
    private Handler handler = null;
    //クライアントが準備される前に処理を進行しようとすると問題が発生するため。
    private final List<Runnable> waiting = new ArrayList<>();

    //payload内でファイル関連の値を示すキーの接頭辞
    private static final String FILE_DATA_PART_NAME="@@@@FILE_DATA_PART_NAME@@@@";
    public static final String FILE_SIGN = "@@@@FILE@@@@";

    /**
     * Callbacks are posted to the main thread, whichever thread builds this.
     */
    public NITelecom(){
        // A main-looper handler means callbacks land on the UI thread even when responses arrive
        // on OkHttp's worker threads.
        this.setHandler(new Handler(Looper.getMainLooper()));
    }


    public void setHandler(Handler handler){this.handler = handler;}
    public synchronized void setClient(OkHttpClient client){
        this.client = client;
        // Queued work runs on the thread that calls setClient, inside the lock, in the order it
        // was queued; each item only builds and enqueues its request, so the network wait happens
        // elsewhere.
        if(waiting.size()>0){
            for(Runnable work:waiting){
                work.run();
            }
            waiting.clear();
        }
    }
    /**
     * Sets a new client from a background thread, through setClient.
     */
    public void createClientThread(){
        // The client is fetched on a new thread, and setClient then runs any queued work there.
        new Thread(){
            @Override
            public void run(){
                setClient(NILibraryApplication.getNILibraryApplication().getLibraryComponent().getOkHttpClient());
            }
        }.start();
    }

    public void communication(Map<String,String> payload,NITelecomCallBack callBack){
        NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().communicateInterception(payload,callBack);
    }

    public void communication(NITelecomPayload<String,String> payload){
        // The payload object serves both as the data and as its own callback.
        NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().communicateInterception(payload,payload);
    }

    public void communication(NITelecomPayload<String,String> payload,List<String> fileName,HashMap<String,String> attachMime){
        NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().communicateInterception(payload,payload,fileName,attachMime);
    }

    private void lowCommunication(String url,Map<String,String> payload,NITelecomCallBack callback)throws Exception{
        // Null file list and MIME map keep whatever is currently stored in the fields.
        lowCommunication(url,payload,callback,null,null);
    }

    private void lowCommunication(String url,Map<String,String> payload,final NITelecomCallBack callback,List<String> pfileNames,HashMap<String, String> pattachMine) throws Exception{
        final Request request;
        FormBody.Builder formBuilder;
        MultipartBody.Builder multiBuilder;
        MultipartBody multipartBody;
        RequestBody requestBody;
        MediaType mediaType;
        // count starts at 1, so the first file's default part name is "file1" and its MIME lookup
        // key is "0".
        int count = 1;
        String fileHandle,feature;
        File file;

        // The public lowCommunication catches this and reports it as UNHANDLED_ERROR.
        if(client==null) throw new Exception("client is not initialized");
        //pfileNames・pattachMineがnullの場合は、現在の設定をそのまま使う。
        if(pfileNames!=null){this.fileNamesList=pfileNames;}
        if(pattachMine!=null){this.attachMime=pattachMine;}
        //File送信するか
        if(fileNamesList.size()>0){
            //boundary作成（formDataのセパレータを示す）
            String boundary = String.valueOf(System.currentTimeMillis());
            //ファイル送信時のデフォルトのメディアタイプ
            mediaType = MediaType.parse("image/jpeg");
            multiBuilder = new MultipartBody.Builder(boundary).setType(MultipartBody.FORM);
            //リストに登録されたファイルを順に送る
            for(String key:fileNamesList) {
                //paylod内に 一回一回 キーを見ていく
                if(payload.containsKey(FILE_SIGN+key)){
                    //part name が 設定されている場合 part_nameを上書き
                    String partName;
                    if(payload.containsKey(FILE_DATA_PART_NAME +key)){
                        partName=payload.get(FILE_DATA_PART_NAME+key);
                        payload.remove(FILE_DATA_PART_NAME+key);
                    }else{
                        // For example, the second attached file with no part name set is sent as
                        // "file2".
                        partName="file"+count;
                    }
                    file= new File(payload.get(FILE_SIGN+key));
                    // When attachMime has entries, a file is sent only if its position has a MIME
                    // type: with {"0":"image/png"} and two files, the first goes as image/png and
                    // the second is dropped, though count still advances.
                    if(attachMime.size()>0){
                        //MIMEが指定されていないファイルは送信しない
                        fileHandle = attachMime.get(String.valueOf(count-1));
                        if(fileHandle!=null){
                            requestBody = RequestBody.create(MediaType.parse(fileHandle),file);
                            multiBuilder.addFormDataPart(partName,key,requestBody);
                        }
                    }else{
                        requestBody = RequestBody.create(mediaType,file);
                        multiBuilder.addFormDataPart(partName,key,requestBody);
                    }
                    // Removing the path entry keeps it from also being sent as a plain text field
                    // below.
                    payload.remove(FILE_SIGN+key);
                    count ++;
                }
            }
            //送信後はリストを初期化する
            fileNamesList = new ArrayList<>();
            attachMime.clear();

            //payloadの内容を 追加していく
            for(Map.Entry<String,String>entry2:payload.entrySet()){
                // The remaining entries, including "json" and the "com:" key, become plain form
                // fields.
                multiBuilder.addFormDataPart(entry2.getKey(),entry2.getValue());
            }
            multipartBody = multiBuilder.build();
            feature = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().getFeature();
            // The User-Agent carries the feature value taken from NIAuth.
            request =new Request.Builder().url(url).header("User-Agent", "Android; "+feature+";").post(multipartBody).build();
        }else {
            formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry2 : payload.entrySet()) {
                formBuilder.add(entry2.getKey(), entry2.getValue());
            }
            requestBody = formBuilder.build();
            feature = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().getFeature();
            request = new Request.Builder().url(url).header("User-Agent", "Android; " + feature + ";").post(requestBody).build();
        }
        // enqueue runs asynchronously, and both callbacks run on an OkHttp thread; errorBacking
        // and successBacking move the result to the handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                int code = NITelecomError.makeFriendlyErrorMessage(NILibraryApplication.getNILibraryApplication(),e);
                // A certificate error is reported with a null message; other failures pass the
                // exception's message.
                if (code == NITelecomError.HTTPS_CERT_ERROR ){errorBacking(callback,code,null);}
                else{errorBacking(callback,code,e.getMessage());}
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The specific 4xx codes must be checked before the 400–499 range, or that range
                // would catch them first.
                if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) { //401
                    errorBacking(callback, NITelecomError.HTTP_BASIC_AUTH_ERROR,"Response Code:"+response.code());
                    response.close();
                    return;
                }else if(response.code() == HttpURLConnection.HTTP_FORBIDDEN) { //403
                    errorBacking(callback, NITelecomError.HTTP_FORBIDDEN_ERROR,"Response Code:"+response.code());
                    response.close();
                    return;
                }else if(response.code() == HttpURLConnection.HTTP_BAD_REQUEST) { //400
                    errorBacking(callback, NITelecomError.HTTP_BAD_REQUEST_ERROR,"Response Code:"+response.code());
                    response.close();
                    return;
                }else if(response.code() == HttpURLConnection.HTTP_NOT_FOUND) { //404
                    errorBacking(callback, NITelecomError.HTTP_NOT_FOUND_ERROR,"Response Code:"+response.code());
                    response.close();
                    return;
                }else if(response.code() >= HttpURLConnection.HTTP_BAD_REQUEST && response.code() < HttpURLConnection.HTTP_INTERNAL_ERROR) { //400 - 499
                    errorBacking(callback, NITelecomError.HTTP_CLIENT_ERROR,"Response Code:"+response.code());
                    response.close();
                    return;
                }else if(response.code() >= HttpURLConnection.HTTP_INTERNAL_ERROR && response.code() < 600) { //500 - 599
                    errorBacking(callback, NITelecomError.HTTP_SERVER_ERROR,"Response Code:"+response.code());
                    response.close();
                    return;
                }

                // Any other status, including 2xx and 3xx, falls through to body handling.
                MediaType responseMedia = null;
                if(response.body()!=null){
                    responseMedia=response.body().contentType();
                }

                // Only bodies whose top-level type is image are saved as files; everything else is
                // parsed as JSON.
                if(isMediaBinayResponse(responseMedia)) {
                    handleResponseAsMediaBinary(responseMedia,payload,response,callback);
                    return;
                }

                handleResponseAsDefault(response,callback);
            }
        });
    }

    public void lowCommunication(String url,Map<String,String> payload,final String com,final NITelecomCallBack callBack){
       lowCommunication(url,payload,com,callBack,null,null);
    }

    /**
     * Splits the payload: entries whose key contains either file marker are copied as they are,
     * and every other entry is serialized into one JSON string. For example, {"id":"5",
     * FILE_SIGN+"a.jpg":path} with com "get" becomes {"json":"{\"id\":\"5\"}",
     * FILE_SIGN+"a.jpg":path, "com:get":""}.
     */
    public void lowCommunication(final String url, final Map<String, String> payload, final String com, final NITelecomCallBack callback,List<String> pfileNames,HashMap<String,String> pattachMine){
        //クライアントが準備される前に実行されるのを防ぐ
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                Map<String,String> baseFileMap = new HashMap<>();
                try {
                    for (Map.Entry<String, String> map : payload.entrySet()) {
                        if(map.getKey().contains(FILE_SIGN) || map.getKey().contains(FILE_DATA_PART_NAME)){
                            baseFileMap.put(map.getKey(),map.getValue());
                        }else {
                            obj.put(map.getKey(), map.getValue());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorBacking(callback, NITelecomError.JSON_ENCODE_ERROR, e.getMessage());
                }
                baseFileMap.put("json", obj.toString());
                // The command name is carried in the key, with an empty value.
                baseFileMap.put("com:" + com, "");
                try {
                    lowCommunication(url, baseFileMap, callback,pfileNames,pattachMine);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorBacking(callback, NITelecomError.UNHANDLED_ERROR,e.getMessage());
                }
            }
        };
        // Until a client is set the work is queued, and it runs later from setClient. Both hold
        // the lock, so no work is queued after setClient has run the queue.
        synchronized (this) {
            // The same lock as setClient, so work is either queued before the queue is drained or
            // sees a non-null client.
            if(client==null){
                waiting.add(runnable);
            }else{
                // Runs on the calling thread; only the network call itself is asynchronous.
                runnable.run();
            }
        }

    }
    public void successBacking(final NITelecomCallBack callBack,final JSONObject x){
        handler.post(new Runnable(){
            @Override
            public void run(){
                // The callback runs on the handler's thread.
                callBack.onTelecomCallback(x);
            }
        });
    }
    public void errorBacking(final NITelecomCallBack callBack,final int errorCode,final String message){
        handler.post(new Runnable(){
            @Override
            public void run(){
                callBack.onTelecomError(errorCode,message);
            }
        });
    }


    private void deleteFeature(){
        NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().deleteFeature();
    }

    public void addFileToPayload(Map<String,String> payload,String key,File file){
        // The key also becomes the file name of its multipart part.
        payload.put(FILE_SIGN+key,file.getAbsolutePath());
        addFileName(key);
    }
    /**
     * ユーザ送信時に指定されたファイルのPartNameを変更する
     */
    public void addFileToPayloadWithPartName(Map<String,String> payload,String key,File file, String partName){
        addFileToPayload(payload,key,file);
        // The part name is stored under the second marker, and the multipart builder reads it and
        // removes it.
        payload.put(FILE_DATA_PART_NAME+key,partName);
    }
    public void addFileName(String key){fileNamesList.add(key);}

    public void setAttachMime(HashMap<String, String> a) {attachMime = a;}
    public List<String> getFileNamesList() { return fileNamesList;}
    public HashMap<String, String> getAttachMime() { return attachMime; }

    public void setFileNamesList(List<String> a) { fileNamesList = a;}


    private boolean isMediaBinayResponse(MediaType mediaType){
        return (mediaType!=null && "image".equals(mediaType.type()));
    }

    private void handleResponseAsMediaBinary(MediaType responseMedia,Map<String,String> payload,Response response,NITelecomCallBack callback){
        String errorMessage="";
        boolean success = false;

        try {
            InputStream result = response.body().byteStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(result);
            File file = cachedMediaFile(responseMedia);
            if(file.getParentFile()!=null){
                boolean fileDirExists = file.getParentFile().exists();
                // mkdir creates only the last directory level, under the app's cache directory.
                if(!fileDirExists){
                    fileDirExists = file.getParentFile().mkdir();
                }
                // createNewFile returns false if the file already exists, and that case is
                // reported as "failed.".
                if(fileDirExists && file.createNewFile()){
                    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
                    byte[] buffer = new byte[4096];
                    int iReadLength;
                    while ((iReadLength = bufferedInputStream.read(buffer)) != -1){
                        outputStream.write(buffer, 0, iReadLength);
                    }
                    outputStream.close();
                    bufferedInputStream.close();

                    success = true;
                }
                String commandInJson=null;
                // Here payload is the map given to the private lowCommunication; the code searches
                // the keys of its "json" object for one starting with "com:".
                String json = payload.get("json");
                if(json!=null){
                    JSONObject jsonObj = new JSONObject(json);
                    Iterator<String> keys = jsonObj.keys();
                    while( keys.hasNext() ){
                        String key = keys.next();
                        if(key.startsWith("com:")){
                            commandInJson = key.replace("com:","");
                            break;
                        }
                    }
                }

                if(success){
                    String imagePath = file.getAbsolutePath();
                    String returnJson;
                    if(commandInJson!=null){
                        // With command "getImage" and path /c/x.jpg this builds
                        // {"getImage"={fileName="/c/x.jpg"}}, which org.json parses because it
                        // accepts '=' as a key separator.
                        returnJson = "{\"" + commandInJson + "\"={fileName=\"" + imagePath + "\"}}";
                    }else{
                        returnJson = "{fileName=\"" + imagePath + "\"}";
                    }
                    JSONObject returnValue = new JSONObject(returnJson);
                    successBacking(callback,returnValue);
                    return;
                }else{
                    errorMessage = "failed.";
                }
            }else{
                errorMessage = "failed.";
            }
        } catch (IOException|UnsupportedOperationException|JSONException e) {
            e.printStackTrace();
            errorMessage = e.getLocalizedMessage();
        } finally {
            // The response is closed on every path, including the early return on success.
            response.close();
        }

        errorBacking(callback,NITelecomError.JSON_FORMAT_ERROR,errorMessage);
    }

    private File cachedMediaFile(MediaType responseType) {
        Date date = new Date(System.currentTimeMillis());
        // The name is a timestamp in yyyyMMdd_HHmmssSSS form followed by "_media." and the
        // extension.
        String created_at = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.JAPAN).format(date);
        String fileName = created_at+"_media." + fileExtention(responseType,"jpg");
        String filePath =
                NILibraryApplication.getNILibraryApplication().getCacheDir().getPath() + "/cachedmedia/" + fileName;
        return new File(filePath);
    }

    private String fileExtention(MediaType mediaType,String defaultExtension) {
        String mimeType = mediaType.type() + "/" + mediaType.subtype();
        // For example, image/png maps to "png"; a MIME type unknown to MimeTypeMap falls back to
        // the given default.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return (ext != null) ? ext : defaultExtension;
    }

    private void handleResponseAsDefault(Response response,NITelecomCallBack callback)throws IOException{
        // The body is read in full; an IOException propagates out of onResponse to OkHttp.
        String body = response.body().string();
        try{
            JSONObject nijs = new JSONObject(body);
            // The expected shape is {"nijs":{"status":"success","message":{…}}}.
            if(nijs.has("nijs")){
                JSONObject nijsProps = nijs.getJSONObject("nijs");
                if(nijsProps.has("status") &&
                        "success".equals(nijsProps.getString("status"))){
                    //returnJsonが「"message"」を含むなら、messageを返す。
                    if(nijsProps.has("message")){
                        // A message that is not an object, such as a string, makes the whole nijs
                        // object the result.
                        if(nijsProps.optJSONObject("message")==null) {
                            successBacking(callback, nijsProps);
                        }else{
                            successBacking(callback,nijsProps.optJSONObject("message"));
                        }
                    }else{
                        JSONObject emptyObject = new JSONObject();
                        successBacking(callback,emptyObject);
                    }
                }else if(nijsProps.has("message")&&nijsProps.getString("message")!=null) {
                    //エラーメッセージを返す（認証エラーの場合はfeatureを削除する）
                    if("認証エラー".equals(nijsProps.getString("message"))){
                        deleteFeature();
                        errorBacking(callback,NITelecomError.AUTH_ERROR,null);
                    }else{
                        errorBacking(callback, NITelecomError.HANDLED_ERROR, nijsProps.getString("message"));
                    }
                }
                else{errorBacking(callback, NITelecomError.UNHANDLED_ERROR,null);}
            }else {
                //nijsが含まれないレスポンスはフォーマットエラー
                errorBacking(callback,NITelecomError.JSON_FORMAT_ERROR,null);
            }
        } catch (JSONException e) {
            errorBacking(callback, NITelecomError.JSON_DECODE_ERROR,e.getLocalizedMessage());
        }
    }

}
