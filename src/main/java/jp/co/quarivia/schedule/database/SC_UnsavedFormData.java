/*
 * Plain record of eight public String fields for one unsaved form entry, with no annotations or
 * methods.
 */
package jp.co.quarivia.schedule.database;

public class SC_UnsavedFormData  {

    public     String sid;
    public     String ukey;
    public     String command;
    public     String formData;
    public     String recordRegdate;
    public     String editMode;
    public     String errorType;
    public     String unsavedMessage;
}
