/*
 * Callbacks through which a form model's save or delete reports local saves, prompts, cautions,
 * success, failure and rollback of unsaved data.
 */
package jp.co.quarivia.schedule;

public interface FormMdlSaveCallback {

    public void onSaveLocalSuccess();
    public void onSaveConfirm(String title, String message);
    public void onSaveCaution(String serverMessage);

    public void onSaveSuccess();
    public void onSaveFail(String message);

    public void onRollbackUnsaved();
    public void onRollbackUnsavedFail(String message);
}
