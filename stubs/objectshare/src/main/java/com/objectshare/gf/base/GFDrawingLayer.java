// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

/** A layer of a drawing: holds top-level objects; layers are painted bottom to top. */
public class GFDrawingLayer extends GFCompositeGO {
}
