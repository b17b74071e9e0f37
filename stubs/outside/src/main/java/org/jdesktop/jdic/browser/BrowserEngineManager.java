// Stand-in for JDIC's embedded browser: there is no native browser engine here, so each engine name gives
// an engine whose views are Swing HTML panes (SwingWebBrowser).
package org.jdesktop.jdic.browser;

import org.jdesktop.jdic.browser.internal.WebBrowserUtil;

public class BrowserEngineManager {
    public static final String IE = "Internet Explorer";
    public static final String WEBKIT = "WebKit";
    public static final String MOZILLA = "Mozilla";

    private static final BrowserEngineManager instance = new BrowserEngineManager();
    private IBrowserEngine activeEngine = new SwingEngine(MOZILLA);

    public static BrowserEngineManager instance() {
        return instance;
    }

    public synchronized IBrowserEngine getActiveEngine() {
        return activeEngine;
    }

    public synchronized void setActiveEngine(Object engineName) {
        activeEngine = new SwingEngine((String) engineName);
    }

    static class SwingEngine implements IBrowserEngine {
        final String name;
        String enginePath;

        SwingEngine(String name) {
            this.name = name;
        }

        public String getBrowserName() {
            return name;
        }

        /** Kept only: the Swing views need no native engine. */
        public void setEnginePath(String path) {
            enginePath = path;
        }

        public void initialize() {
            WebBrowserUtil.trace(name + " engine stand-in ready (Swing HTML views)");
        }

        public IWebBrowser getWebBrowser() {
            return new SwingWebBrowser(this);
        }
    }
}
