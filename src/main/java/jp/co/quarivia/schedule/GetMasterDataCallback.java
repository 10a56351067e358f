/*
 * Receives master-data rows loaded for a lookup, along with a key string.
 */
package jp.co.quarivia.schedule;

import java.util.List;

import jp.co.quarivia.schedule.database.SC_MasterData;

public interface GetMasterDataCallback {
    public void onGetMasterData(List<SC_MasterData> masterdata_list, String key);
}
