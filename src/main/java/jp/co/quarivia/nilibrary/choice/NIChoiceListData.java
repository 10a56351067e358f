/*
 * Holds one row of a choice list and the value returned once it is picked. setData copies fields
 * from a server JSON object, while setSelectMyself and setSelectGroupMyself build a fixed entry
 * whose id is the given id prefixed with "s@" or "g@". isSelected is left to callers.
 */
package jp.co.quarivia.nilibrary.choice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ①リストに表示させるデータ、②選択後に返却されるデータのモデル
 */
public class NIChoiceListData {
    // リスト上の一意になるID
    public String id = "";

    // リストに表示させる名前
    public String name = "";

    // リストに表示させる補足描画名
    public String desc = "";

    // 選択後返却される名前
    public String nameChoiced = "";

    // 選択状態かどうか・・・trueの場合は選択状態
    public boolean isSelected = false;

    // viewTypeを区別する場合に用いることとする
    public Integer viewType = null;


    /**
     * Only keys present in the JSON overwrite a field; on a JSONException the error is printed and
     * fields already copied stay set.
     */
    public void setData( JSONObject json) {
        try{
            if( json.has( "id")) {
                this.id = json.getString( "id");
            }
            if( json.has( "name")) {
                this.name = json.getString( "name");
            }
            if( json.has( "desc")) {
                this.desc = json.getString( "desc");
            }
            if( json.has( "nameChoiced")) {
                this.nameChoiced = json.getString( "nameChoiced");
            }
        }catch( JSONException  e) {
            e.printStackTrace();
        }
    }


    public void setSelectMyself( String shainId, String name, String nameChoiced) {
        this.id = "s@" + shainId;
        this.name = name;
        this.desc = "";
        this.nameChoiced = nameChoiced;
    }


    public void setSelectGroupMyself( String groupId, String name, String nameChoiced) {
        this.id = "g@" + groupId;
        this.name = name;
        this.desc = "";
        this.nameChoiced = nameChoiced;
    }

}

// EOF
