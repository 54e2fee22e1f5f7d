/*
 * Immutable column and row ranges at one zoom; TileSetDownloadHandler reads the zoom from it when
 * fetching each tile.
 */
package com.zenvevia.amp.lib.map.gps_map.tile;

/**
 * The range of tiles that covers an area at one zoom level.
 */
public class ZoomLevelTileBounds
{
	private final int zoomLevel;
	private final int minXTile;
	private final int maxXTile;
	private final int minYTile;
	private final int maxYTile;
	/**
	 * Tells which row numbering minYTile and maxYTile use, as TileManager's invertY does.
	 */
	private final boolean invertY;

	public ZoomLevelTileBounds(int zoomLevel, int minXTile, int maxXTile, int minYTile, int maxYTile, boolean invertY)
	{
		this.zoomLevel = zoomLevel;
		this.minXTile = minXTile;
		this.maxXTile = maxXTile;
		this.minYTile = minYTile;
		this.maxYTile = maxYTile;
		this.invertY = invertY;
	}

	public int getZoomLevel()
	{
		return zoomLevel;
	}

	public int getMinXTile()
	{
		return minXTile;
	}

	public int getMaxXTile()
	{
		return maxXTile;
	}

	public int getMinYTile()
	{
		return minYTile;
	}

	public int getMaxYTile()
	{
		return maxYTile;
	}

	public boolean isInvertY()
	{
		return invertY;
	}
}
