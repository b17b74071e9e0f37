// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

public class GFToolMouseAdapter implements GFToolMouseListener {
    public void toolMouseClick(GFToolMouseEvent anEvent) {
    }
}
