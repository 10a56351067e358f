package jp.co.quarivia.schedule.database;

/**
 * マスタデータ
 */
public class SC_MasterData {
    /** キー */
    public String key;
    /** 値 */
    public String value;
}
