// Stand-in for JDIC's embedded browser: a browser engine, which makes browser views.
package org.jdesktop.jdic.browser;

public interface IBrowserEngine {
    String getBrowserName();

    void setEnginePath(String path);

    void initialize();

    IWebBrowser getWebBrowser();
}
