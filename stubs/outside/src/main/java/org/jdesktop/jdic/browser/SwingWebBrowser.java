// Stand-in for JDIC's embedded browser: a browser view on a Swing HTML pane, with history and events; it
// follows links and has no scripting.
package org.jdesktop.jdic.browser;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

class SwingWebBrowser implements IWebBrowser {
    private final IBrowserEngine engine;
    /**
     * Swing's HTML kit renders only a basic subset of HTML with no scripts, unlike JDIC, which
     * embeds a native browser engine.
     */
    private final JEditorPane pane = new JEditorPane();
    private final JScrollPane scrollPane = new JScrollPane(pane);
    private final List<WebBrowserListener> listeners = new ArrayList<>();
    private final List<URL> history = new ArrayList<>();
    private int current = -1;

    SwingWebBrowser(IBrowserEngine engine) {
        this.engine = engine;
        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
                setURL(e.getURL());
        });
        pane.addPropertyChangeListener("page", e -> completed(String.valueOf(getURL())));
    }

    public synchronized void addWebBrowserListener(WebBrowserListener listener) {
        listeners.add(listener);
    }

    /**
     * Only download start, completion and error, document completion and title events are fired
     * here; this view sends no progress, status-text or initialization events.
     */
    private void fire(BiConsumer<WebBrowserListener, WebBrowserEvent> kind, String data) {
        WebBrowserEvent event = new WebBrowserEvent(this, data);
        List<WebBrowserListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (WebBrowserListener listener : copy)
            kind.accept(listener, event);
    }

    private void completed(String data) {
        fire(WebBrowserListener::downloadCompleted, data);
        fire(WebBrowserListener::documentCompleted, data);
        Object title = pane.getDocument().getProperty(Document.TitleProperty);
        if (title != null)
            fire(WebBrowserListener::titleChange, title.toString());
    }

    public Component asComponent() {
        return scrollPane;
    }

    public IBrowserEngine getBrowserEngine() {
        return engine;
    }

    public URL getURL() {
        return current < 0 ? null : history.get(current);
    }

    public void setURL(URL url) {
        while (history.size() > current + 1)
            history.remove(history.size() - 1);
        history.add(url);
        current++;
        load(url);
    }

    private void load(URL url) {
        fire(WebBrowserListener::downloadStarted, url.toString());
        try {
            pane.getDocument().putProperty(Document.StreamDescriptionProperty, null);
            pane.setPage(url);
        } catch (IOException ex) {
            fire(WebBrowserListener::downloadError, ex.toString());
        }
    }

    public void setURL() {
        setContent("");
    }

    public void setContent(String html) {
        pane.setContentType("text/html");
        pane.setText(html);
        completed("");
    }

    public void refresh() {
        if (getURL() != null)
            load(getURL());
    }

    /** Loading runs in the pane's own loader and cannot be stopped; nothing to do. */
    public void stop() {
    }

    public void back() {
        if (isBackEnabled())
            load(history.get(--current));
    }

    public boolean isBackEnabled() {
        return current > 0;
    }

    public void forward() {
        if (isForwardEnabled())
            load(history.get(++current));
    }

    public boolean isForwardEnabled() {
        return current + 1 < history.size();
    }

    public String executeScript(String script) {
        return null;
    }
}
