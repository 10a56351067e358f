/*
 * Plain row model whose key and upddt map to IconCache table columns.
 */
package jp.co.quarivia.nilibrary.database;

public class IconCache {

    public IconCache() {
    }

    public String data = "";

    public String key;

    public long upddt;
}
