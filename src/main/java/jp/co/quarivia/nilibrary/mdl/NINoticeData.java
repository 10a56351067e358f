/*
 * Holds one notice as an id, a fetch time and its content as a JSON string, and exposes the
 * content through getters that parse json again on every call. A missing key returns an empty
 * string or null, and JSON that does not parse is logged and gives the same result.
 */
package jp.co.quarivia.nilibrary.mdl;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NINoticeData implements Serializable {
    //メッセージキー
    public long id;

    //メッセージ取得時間
    public long date;

    //通知内容（JSON）
    public String json ;

    //通知のlabel
    public String getLabel(){

        String rtn = "";

        try {

            JSONObject _json = new JSONObject(this.json);
            if(_json.has("label")){
                rtn = _json.getString("label");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtn;

    }

    public String getLink(){

        String rtn = "";

        try {

            JSONObject _json = new JSONObject(this.json);
            if(_json.has("link")){
                rtn = _json.getString("link");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtn;

    }

    /**
     * info may be a nested object or a string holding JSON, since getString yields its text either
     * way and that text is parsed again; returns null when absent.
     */
    public JSONObject getInfo(){
        JSONObject rtn = null;
        try {

            JSONObject _json = new JSONObject(this.json);

            if(_json.has("info")){
                rtn = new JSONObject(_json.getString("info"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtn;
    }

    public JSONArray getAddData(){
        JSONArray rtn = null;

        try {

            JSONObject _json = new JSONObject(this.json);

            // Returns adddata only when it is a JSONArray; any other type gives null.
            if(_json.has("adddata") && _json.get("adddata") instanceof  JSONArray){
                rtn = _json.getJSONArray("adddata");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtn;

    }

    public String getType(){

        String rtn = "";

        try {

            JSONObject _json = new JSONObject(this.json);
            if(_json.has("type")){
                rtn = _json.getString("type");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtn;

    }

    //アクセス用一般関数
    public String getData(String name){

        // Returns the named value as text, or an empty string when json is empty, the key is
        // absent or parsing fails.
        String rtn = "";
        if(json.isEmpty() == false){
            try {
                JSONObject _json = new JSONObject(this.json);
                if(_json.has(name)){
                    rtn =_json.getString(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return rtn;
    }

    /**
     * True only when the content has exactly one key and it is label; an empty or unparsable
     * string gives false.
     */
    public boolean isLabelOnly(){
        boolean rtn = false;
        if(json.isEmpty() == false){
            try {
                JSONObject _json = new JSONObject(this.json);
                if(_json.length() == 1 && _json.has("label")){
                    rtn = true;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rtn;
    }

}
