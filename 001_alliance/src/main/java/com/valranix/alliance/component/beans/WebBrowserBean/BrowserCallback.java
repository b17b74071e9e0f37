package com.valranix.alliance.component.beans.WebBrowserBean;

/**
 * Receives loading state, status text, progress and title from a BrowserDriver; drivers skip every
 * call while no callback is set.
 */
public interface BrowserCallback {

    /** Callback to allow other widgets to trigger an action
     * based on the state of a web page being navigated to
     *
     * Sets whether a page loading is in progress
     */
    public void setPageLoading(boolean b);

    /** Sets the status text
     */
    public void setStatusText(String text);

    /** Sets the current value for the loading progress
     */
    public void setProgress(int value, int max);

    /** Set a title for the browser
     */
    public void setTitle(String title);
}
