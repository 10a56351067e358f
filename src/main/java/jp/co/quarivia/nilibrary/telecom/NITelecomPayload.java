/*
 * Builds a flat, ordered request map that batches several commands and sends the response back out
 * to them. oneSet numbers each call of a command, writes a com:<command>:<n> marker and prefixes
 * every parameter key with <command>:<n>_. The same <command>:<n> name keys that call's callback.
 * On response the payload itself acts as the callback: the base callback sees the whole response,
 * then each top-level entry whose name equals a registered name goes to that command's callback.
 */
package jp.co.quarivia.nilibrary.telecom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NITelecomPayload<K,V> extends LinkedHashMap<K, V> implements NITelecomCallBack{
	private Map<String,Integer> commandCounter = new HashMap<String,Integer>();

	private Map<String, NITelecomCallBack> callbacks = new HashMap<String,NITelecomCallBack>();

	//全体のコールバック
	private NITelecomCallBack baseCallback;

	/**
	 * Example: two calls of oneSet with command get and map {id=5} add com:get:1=1, get:1_id=5,
	 * com:get:2=1 and get:2_id=5, and register callbacks under get:1 and get:2. Keys are built as
	 * Strings and cast to K.
	 */
	public void oneSet(String command, Map<K,V> map,NITelecomCallBack callback) {

		int count = 1;
		if (commandCounter.containsKey(command)) {
			count += commandCounter.get(command);
		}
		commandCounter.put(command, count);
		String commandName = command + ":" + count;


		this.put((K)("com:" + commandName), (V)"1");

		for (K key: map.keySet()) {
			this.put((K)(commandName + "_" + key), map.get(key));
		}

		this.callbacks.put(commandName, callback);
	}


	public final Map<String, NITelecomCallBack> callbacks() {
		return this.callbacks;
	}

	public final NITelecomCallBack baseCallback() {
		return this.baseCallback;
	}

	public void setBaseCallback(NITelecomCallBack callback) {
		this.baseCallback = callback;
	}

	/**
	 * レスポンスをコマンドごとのコールバックに振り分ける
	 */
	@Override
	public void onTelecomCallback(JSONObject response) {
		if (this.baseCallback != null) {
			this.baseCallback.onTelecomCallback(response);
		}

		for (int i = 0; response.names() != null && i < response.names().length(); i ++) {
			String mark = response.names().optString(i);

			JSONObject obj = response.optJSONObject(mark);

			//pureアレイの場合の処理
			if (obj == null) {
				// An entry that holds a bare array becomes an object keyed 0, 1, 2 and so on, so
				// per-command callbacks always receive a JSONObject. Scalar entries leave obj null
				// and are skipped below.
				JSONArray myArray = response.optJSONArray(mark);
				if (myArray != null) {
					obj = new JSONObject();
					for (int j = 0; j < myArray.length(); j ++) {
						try {
							obj.put(String.valueOf(j), myArray.get(j));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (obj != null && this.callbacks.containsKey(mark)) {
				this.callbacks.get(mark).onTelecomCallback(obj);
			}
		}
	}


	@Override
	public void onTelecomError(int code, String message) {
		// Errors go only to the base callback when one is set. Otherwise the break delivers the
		// error to just the first callback in HashMap iteration order, which need not follow the
		// order of the oneSet calls.
		if (this.baseCallback != null) {
			this.baseCallback.onTelecomError(code, message);
		} else {
			for (String mark : this.callbacks.keySet()) {
				NITelecomCallBack callback = this.callbacks.get(mark);
				if (callback != null) {
					callback.onTelecomError(code, message);
				}
				break;
			}
		}
	}


	/**
	 * Copies only the map entries into a fresh payload. The copy starts with empty counters, no
	 * callbacks and no base callback, and it shares the value objects.
	 */
	public NITelecomPayload<K, V> getPayload() {
		NITelecomPayload<K, V> payload = new NITelecomPayload<K , V>();

		for (K key : this.keySet()) {
			payload.put(key, this.get(key));
		}

		return payload;
	}
}
