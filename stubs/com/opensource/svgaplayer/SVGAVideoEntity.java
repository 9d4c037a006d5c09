// Stand-in for SVGAPlayer's SVGAVideoEntity: a parsed SVGA animation (this stand-in decodes none, see SVGAParser).
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
