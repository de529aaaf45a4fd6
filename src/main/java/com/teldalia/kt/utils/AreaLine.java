/*
 * Classifies a point against a polygon by counting how many edges a ray from the point crosses,
 * with latitude and longitude scaled by 1E6. isPointInPolygon first rejects points outside the
 * bounding Rect built by getMaxRect. It then asks isIntersersectant about each edge, including the
 * closing edge from the last corner to the first, and stops once an edge reports the point on it.
 * An odd count means inside.
 */
package com.teldalia.kt.utils;

import android.graphics.Rect;

import com.amap.api.location.DPoint;

public class AreaLine {
	/**
	 * 判断点isPt是否在多边形polygon内
	 * 
	 * @param isPt
	 * @param polygon
	 * @return -1：不在多边形内 0：在多边形外边上 1：在多边形内
	 */
	public static int isPointInPolygon(DPoint isPt, DPoint[] polygon) {
		int flag = -1;
		Rect rect = getMaxRect(polygon);
		// Rect.contains takes latitude as x and longitude as y and excludes the right and bottom
		// edges. A point exactly at the maximum latitude or longitude therefore gets -1, and a
		// polygon flat in either axis rejects every point.
		if (rect.contains((int) (isPt.getLatitude() * 1E6), (int) (isPt.getLongitude() * 1E6))) {
			int counter = 0;
			DPoint beginPoint = null;
			DPoint endPoint = null;

			for (int i = 0; i < polygon.length; i++) {
				if (i == polygon.length - 1)// 与第一个点一条线
				{
					beginPoint = polygon[i];
					endPoint = polygon[0];

				} else {
					beginPoint = polygon[i];
					endPoint = polygon[i + 1];

				}

				int intersectant = isIntersersectant(isPt, beginPoint, endPoint);
				if (intersectant == 0) {// 在多边形的边上
					flag = 0;
					break;

				}
				if (intersectant == 1) {// 射线穿过多边形的边界
					counter++;
				}
			}
			if (flag != 0) {
				// Example: square corners (lat,lng) (0,0),(0,10),(10,10),(10,0), scaled, and point
				// (5,5). Only edge (0,0)-(0,10) counts, the count 1 is odd, and 1 is returned.
				if (counter % 2 == 0) {// 不在多边形内
					flag = -1;
				} else {// 在多边形内
					flag = 1;
				}
			}

		}

		return flag;

	}

	/**
	 * 判断点和从这点发出的一条水平射线是否和多边形的一条边相交
	 * 
	 * @param isPt
	 * @param p1
	 * @param p2
	 * @return -1：不相交 0：在多边形的边上 1：点和射线相交
	 */

	private static int isIntersersectant(DPoint isPt, DPoint p1, DPoint p2) {
		// The ray runs from the point toward lower latitude at a fixed longitude. An edge counts
		// when it spans the point's longitude and its latitude there, found by linear
		// interpolation, is below the point's.
		double tempLat1;
		double tempLat2;
		double tempLng1;
		double tempLng2;

		if (p1.getLatitude() * 1E6 > p2.getLatitude() * 1E6) {
			tempLat1 = p2.getLatitude() * 1E6;
			tempLat2 = p1.getLatitude() * 1E6;
		} else {
			tempLat1 = p1.getLatitude() * 1E6;
			tempLat2 = p2.getLatitude() * 1E6;
		}

		if (p1.getLongitude() * 1E6 > p2.getLongitude() * 1E6) {
			tempLng1 = p2.getLongitude() * 1E6;
			tempLng2 = p1.getLongitude() * 1E6;
		} else {
			tempLng1 = p1.getLongitude() * 1E6;
			tempLng2 = p2.getLongitude() * 1E6;
		}

		if (isPt.getLongitude() * 1E6 < tempLng1 || isPt.getLongitude() * 1E6 > tempLng2 || isPt.getLatitude() * 1E6 < tempLat1) {
			return -1;
		}
		// Both ends share the same truncated longitude, so the interpolation below is skipped
		// because it would divide by zero or nearly zero.
		if ((int) tempLng1 == (int) tempLng2) {// 与X轴平行
			if (isPt.getLatitude() * 1E6 > tempLat1 && isPt.getLatitude() * 1E6 < tempLat2) { // 点在线段上
				return 0;
			} else {// 在延长线上
				return -1;
			}
		}
		double x = p1.getLatitude() * 1E6 + (isPt.getLongitude() * 1E6 - p1.getLongitude() * 1E6)
				* (p2.getLatitude() * 1E6 - p1.getLatitude() * 1E6)
				/ (p2.getLongitude() * 1E6 - p1.getLongitude() * 1E6);

		// Both values are truncated, so the point is on the edge when they share the same whole
		// number of millionths.
		if ((int) x == (int) (isPt.getLatitude() * 1E6)) { // 点在多边形边上
			return 0;
		}
		// A ray passing exactly through the edge's larger-longitude end is not counted, so a
		// corner shared by two edges adds one crossing, not two.
		if (x > isPt.getLatitude() * 1E6) {
			return -1;
		}

		else if ((int) tempLng2 == (int) (isPt.getLongitude() * 1E6)) {// 经过边的较大经度端点时不算相交
			return -1;
		}
		return 1;

	}

	/**
	 * Bounding box of all corners in scaled units, truncated to int. It reads polygon[0], so the
	 * array must not be empty.
	 */
	private static Rect getMaxRect(DPoint[] polygon) {
		double minLat = polygon[0].getLatitude() * 1E6;
		double minLng = polygon[0].getLongitude() * 1E6;
		double maxLat = polygon[0].getLatitude() * 1E6;
		double maxLng = polygon[0].getLongitude() * 1E6;

		for (int i = 1; i < polygon.length; i++) {
			if (polygon[i].getLatitude() * 1E6 < minLat)
				minLat = polygon[i].getLatitude() * 1E6;
			if (polygon[i].getLatitude() * 1E6 > maxLat)
				maxLat = polygon[i].getLatitude() * 1E6;
			if (polygon[i].getLongitude() * 1E6 < minLng)
				minLng = polygon[i].getLongitude() * 1E6;
			if (polygon[i].getLongitude() * 1E6 > maxLng)
				maxLng = polygon[i].getLongitude() * 1E6;
		}

		return new Rect((int) minLat, (int) minLng, (int) maxLat, (int) maxLng);

	}

}
