/*
 * Serializable base for list data sources: each search method takes a search Bundle and a callback
 * but returns at once without calling it, so a subclass must override whichever search a screen
 * uses.
 */
package jp.co.quarivia.nilibrary.choice;

import android.os.Bundle;

import java.io.Serializable;

import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;

/**
 * 選択リストのデータ取得用モデル
 * それぞれの処理では各継承先を利用する
 */
public class NIChoiceMdl implements Serializable {


	/**
	 * 社員リスト表示用のデータ取得
	 */
	public void searchShain( Bundle searchBundle, NITelecomCallBack callback) {
    	return;
	}


	/**
	 * グループリスト表示用のデータ取得
	 */
	public void searchGroup( Bundle searchBundle, NITelecomCallBack callback) {
		return;
	}


	/**
	 * 得意先リスト表示用のデータ取得
	 */
	public void searchCustomer( Bundle searchBundle, NITelecomCallBack callback) {
		return;
	}

}

// EOF
