// Stand-in for JDIC's embedded browser: listener of a browser's events.
package org.jdesktop.jdic.browser;

public interface WebBrowserListener {
    void initializationCompleted(WebBrowserEvent event);

    void windowClose(WebBrowserEvent event);

    void documentCompleted(WebBrowserEvent event);

    void downloadCompleted(WebBrowserEvent event);

    void downloadError(WebBrowserEvent event);

    void downloadProgress(WebBrowserEvent event);

    void downloadStarted(WebBrowserEvent event);

    void statusTextChange(WebBrowserEvent event);

    void titleChange(WebBrowserEvent event);
}
