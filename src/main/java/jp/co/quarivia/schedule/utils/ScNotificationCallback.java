/*
 * Callback that cancelOne and cancelAll run after their background work ends.
 */
package jp.co.quarivia.schedule.utils;

public interface ScNotificationCallback {
    abstract void onComplete();
}
