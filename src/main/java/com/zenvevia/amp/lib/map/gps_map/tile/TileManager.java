/*
 * Static helpers convert between coordinates and tile numbers at a zoom where the world is 2^zoom
 * tiles wide.
 */
package com.zenvevia.amp.lib.map.gps_map.tile;

/**
 * Tile numbers of the Web Mercator tiling. Rows count from the south, as TMS numbers them; with
 * invertY they count from the north, as web map tiles are numbered.
 */
public class TileManager
{
	public static int tileXForLongitude(double longitude, int zoom)
	{
		// At zoom 1, longitude 0 gives column 1, while longitude 180 gives 2^zoom, one past the
		// last column.
		return (int)Math.floor((longitude + 180) / 360 * (1 << zoom));
	}

	public static int tileYForLatitude(double latitude, int zoom, boolean invertY)
	{
		double radians = Math.toRadians(latitude);
		// Latitude 0 at zoom 1 gives row 1 counted from the north; without invertY it becomes
		// 2-1-1 = 0.
		int y = (int)Math.floor((1 - Math.log(Math.tan(radians) + 1 / Math.cos(radians)) / Math.PI) / 2 * (1 << zoom));
		return invertY ? y : (1 << zoom) - 1 - y;
	}

	public static double tileLonStart(int x, int zoom)
	{
		return (double)x / (1 << zoom) * 360 - 180;
	}

	public static double tileLonEnd(int x, int zoom)
	{
		return tileLonStart(x + 1, zoom);
	}

	/** @return the latitude of the tile's northern edge */
	public static double tileLatStart(int y, int zoom, boolean invertY)
	{
		return latitudeOfRowEdge(invertY ? y : (1 << zoom) - 1 - y, zoom);
	}

	/** @return the latitude of the tile's southern edge */
	public static double tileLatEnd(int y, int zoom, boolean invertY)
	{
		// The next row's northern edge, one row further south, is this tile's southern edge.
		return latitudeOfRowEdge((invertY ? y : (1 << zoom) - 1 - y) + 1, zoom);
	}

	private static double latitudeOfRowEdge(int row, int zoom)
	{
		// Row 0 gives about 85.05 degrees, the northern limit of the tiling.
		double n = Math.PI * (1 - 2.0 * row / (1 << zoom));
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	/** @return how many tiles cover a view, counting partly shown ones on every side */
	public static int numVisibleTiles(int width, int height, int tileSize)
	{
		// A 1080 by 1920 view with 256-pixel tiles gives (4+2)*(7+2) = 54.
		return (width / tileSize + 2) * (height / tileSize + 2);
	}
}
