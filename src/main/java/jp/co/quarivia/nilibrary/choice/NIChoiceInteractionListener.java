package jp.co.quarivia.nilibrary.choice;

/**
 * NIChoiceAdapterと連動するコールバック
 * NIChoiceAdapterのコンストラクタに渡す
 */
public interface NIChoiceInteractionListener {
    /**
     * @param data クリックされたNIChoiceListData
     * @param position クリックされたNIChoiceListDataがListの中の何番目か
     */
    void onChoseListItem(NIChoiceListData data,int position);
}
