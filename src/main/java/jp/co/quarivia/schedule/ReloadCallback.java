/*
 * Callback interface whose one method receives whether a reload took place.
 */
package jp.co.quarivia.schedule;

public interface ReloadCallback {
    void onReloaded(boolean isReloaded);
}
