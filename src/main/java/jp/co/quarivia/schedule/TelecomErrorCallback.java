/*
 * Lets a caller handle a connection failure itself instead of getting the default toast.
 */
package jp.co.quarivia.schedule;

public interface TelecomErrorCallback {
    void onOffline(int status, String message);
}
