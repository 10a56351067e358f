/*
 * Callback run after a delete finishes, given an Integer process value.
 */
package jp.co.quarivia.schedule;

public interface AllDeleteCallback {
    public void onAfterDelete(Integer process);
}
