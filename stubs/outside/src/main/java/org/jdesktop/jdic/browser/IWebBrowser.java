// Stand-in for JDIC's embedded browser: one browser view.
package org.jdesktop.jdic.browser;

import java.awt.Component;
import java.net.URL;

public interface IWebBrowser {
    void addWebBrowserListener(WebBrowserListener listener);

    Component asComponent();

    IBrowserEngine getBrowserEngine();

    URL getURL();

    void setURL(URL url);

    /** Shows an empty page. */
    void setURL();

    void setContent(String html);

    void refresh();

    void stop();

    void back();

    boolean isBackEnabled();

    void forward();

    boolean isForwardEnabled();

    /** Runs JavaScript in the page; returns its result, or null where the engine has no scripting. */
    String executeScript(String script);
}
