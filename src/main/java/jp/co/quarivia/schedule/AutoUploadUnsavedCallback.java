/*
 * Single hook that AutoUploadUnsaved calls when an upload run ends.
 */
package jp.co.quarivia.schedule;

public interface AutoUploadUnsavedCallback {
    void completion();
}
