package jp.co.quarivia.nilibrary.choice;

import java.io.Serializable;

/**
 * 選択後に返却されるデータ
 * choseDataとしてIntentで受け渡すためSerializable
 */
public class NIChoiceData implements Serializable {
    // 選択されたID(社員は"s@"、グループは"g@"から始まる)
    public String id = "";

    // 選択後返却される名前
    public String name = "";
}
