// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

public class GFToolAdapter implements GFToolListener {
    public void toolCompleted(GFToolEvent anEvent) {
    }
}
