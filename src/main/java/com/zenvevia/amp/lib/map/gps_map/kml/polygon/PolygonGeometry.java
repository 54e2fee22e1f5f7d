/*
 * Vertices are collected through Builder; contains casts a ray toward larger longitudes and counts
 * the edges it crosses.
 */
package com.zenvevia.amp.lib.map.gps_map.kml.polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed outline that tells whether a point lies inside it (even-odd rule).
 */
public class PolygonGeometry
{
	private final List<PointGeometry> vertices;

	private PolygonGeometry(List<PointGeometry> vertices)
	{
		this.vertices = vertices;
	}

	public static Builder Builder()
	{
		return new Builder();
	}

	public boolean contains(PointGeometry point)
	{
		boolean inside = false;
		// j trails i, so the first pass tests the edge from the last vertex to the first and the
		// outline is closed even without close. An empty list returns false.
		for(int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++)
		{
			PointGeometry a = vertices.get(i);
			PointGeometry b = vertices.get(j);
			// An edge counts when it straddles the point's latitude, one end strictly above, and
			// meets that latitude east of the point; straddling also keeps the divisor nonzero.
			// For the square 0..1 and point 0.5,0.5, only the edge at longitude 1 counts, so the
			// point is inside.
			if((a.latitude > point.latitude) != (b.latitude > point.latitude)
					&& point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude)
			{
				inside = !inside;
			}
		}
		return inside;
	}

	public static class Builder
	{
		private final List<PointGeometry> vertices = new ArrayList<PointGeometry>();

		public Builder addVertex(PointGeometry point)
		{
			vertices.add(point);
			return this;
		}

		/** Joins the last vertex to the first. */
		public Builder close()
		{
			if(!vertices.isEmpty())
			{
				// The repeated vertex makes a zero-length edge, which the straddle test never
				// counts.
				vertices.add(vertices.get(0));
			}
			return this;
		}

		public PolygonGeometry build()
		{
			return new PolygonGeometry(vertices);
		}
	}
}
