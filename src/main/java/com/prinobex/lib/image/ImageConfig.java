/*
 * Holds per-request image settings: target size, save format, corner fill color and radius, and a
 * fade flag. Tasks copy it, so each keeps its own values.
 */
package com.prinobex.lib.image;

import com.prinobex.lib.util.BitmapRecycler;

public final class ImageConfig {
	public int			width;
	public int			height;
	public boolean		png = true;
	public int			color = BitmapRecycler.defaultColor;
	public float	radius = 20;
	public boolean	fadeIn = false;
	
	public final void copy (ImageConfig config) {
		this.width = config.width;
		this.height = config.height;
		this.png = config.png;
		
		this.color = config.color;
		this.fadeIn = config.fadeIn;
		this.radius = config.radius;
	}
}
