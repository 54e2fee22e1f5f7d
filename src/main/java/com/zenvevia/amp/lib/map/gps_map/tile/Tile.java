/*
 * Value key for tile maps and caches; equality and hash use all three numbers.
 */
package com.zenvevia.amp.lib.map.gps_map.tile;

/**
 * One map tile, by its column, row and zoom level.
 */
public class Tile
{
	private final int x;
	private final int y;
	private final int zoom;

	public Tile(int x, int y, int zoom)
	{
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getZoom()
	{
		return zoom;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Tile && ((Tile)other).x == x && ((Tile)other).y == y && ((Tile)other).zoom == zoom;
	}

	@Override
	public int hashCode()
	{
		// Zoom 2, x 1, y 3 hashes to (2*31+1)*31+3 = 1956.
		return (zoom * 31 + x) * 31 + y;
	}
}
