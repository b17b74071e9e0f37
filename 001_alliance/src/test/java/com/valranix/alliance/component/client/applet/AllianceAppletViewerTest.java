/*
 * Checks that AllianceAppletViewer.parse turns an HTML page into a map from each applet's code
 * value to a map of its attributes and parameters. It also checks that AllianceAppletViewerPanel
 * resolves a codebase attribute against the page URL.
 */
package com.valranix.alliance.component.client.applet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class AllianceAppletViewerTest {
    @Test
    public void parseFindsEachAppletWithItsAttributesAndParameters() throws Exception {
        File page = File.createTempFile("applets", ".html");
        page.deleteOnExit();
        // The markup mixes upper- and lower-case tags with double, single and missing quotes. The
        // parameter is named "Colour" but read back as "colour", so names come out lower-case.
        Files.write(page.toPath(), ("<html><APPLET CODE=\"Clock.class\" width=100 height='50'>"
                + "<param name=\"Colour\" value=\"red\"></applet>"
                + "<applet code=Other.class archive=\"a.jar, b.jar\"></applet></html>").getBytes());

        Map applets = AllianceAppletViewer.parse(page.toURI().toURL());

        assertEquals(2, applets.size());
        Map clock = (Map) applets.get("Clock.class");
        assertEquals("100", clock.get("width"));
        assertEquals("50", clock.get("height"));
        assertEquals("red", clock.get("colour"));
        assertEquals("a.jar, b.jar", ((Map) applets.get("Other.class")).get("archive"));
    }

    @Test
    public void codebaseAttributeGivesTheCodeBase() throws Exception {
        Map atts = new HashMap();
        atts.put("codebase", "classes");
        AllianceAppletViewerPanel panel = new AllianceAppletViewerPanel(new URL("http://host/a/page.html"), atts);
        assertEquals("http://host/a/classes/", panel.getCodeBase().toString());
    }
}
