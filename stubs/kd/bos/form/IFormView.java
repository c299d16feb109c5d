package kd.bos.form;

/**
 * Stand-in for the host platform's form view, as the callers use it.
 */
public interface IFormView {

    String getPageId();

    IPageCache getPageCache();

    IFormView getParentView();

    /**
     * Whether the page of that id is open under this view.
     */
    boolean existView(String pageId);

    void showTipNotification(String message, int duration);
}
