// Stand-in for JDIC's embedded browser: an event of a browser, with its text (status, title, URL or error).
package org.jdesktop.jdic.browser;

import java.util.EventObject;

public class WebBrowserEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final String data;

    public WebBrowserEvent(IWebBrowser source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
