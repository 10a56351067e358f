package jp.co.quarivia.nilibrary.choice;

/**
 * NIChoicePagerFragmentAbsのホストActivityが実装する
 */
public interface NIChoicePagerActivityControl {
    /**
     * 選択状態が変わった時に、選択数の表示を更新する
     */
    void updateCounter();
}
