// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

/**
 * A drawing canvas whose repaints are queued: redraw requests made while one is pending are
 * merged (Swing's repaint manager does the queueing).
 */
public class GFQueuedDrawingCanvas extends GFDrawingCanvas {
}
