// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFHandle;

/** A handle for changing the fill colour of its owner (the project leaves these out). */
public class GFFillColorHandle extends GFHandle {
}
