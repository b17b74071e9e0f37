// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.base.draw;

/** A display system whose repaints are queued on the Swing event thread (as Swing does anyway). */
public class OSIAsyncDisplaySystem extends OSIGraphicsDisplaySystem {
}
