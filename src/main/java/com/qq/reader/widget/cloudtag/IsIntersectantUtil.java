/*
 * Tests whether the segment from (x1,y1,z1) to (x2,y2,z2) crosses the plane z = zPoint inside a
 * rectangle centred on (xPoint,yPoint), with half-widths xTouch and yTouch. It returns the
 * distance from the segment start to that crossing. intersectionDistance finds the crossing with
 * lineIntersectionPoint and keeps it only if isInsideBox, through isBetween, puts it between the
 * endpoints. It then measures it with distance3D, and a miss yields positive infinity.
 */
package com.qq.reader.widget.cloudtag;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 直线与平面相交的工具类
 */
public class IsIntersectantUtil {

    /**
     * 根据点的3d坐标计算两点间的距离
     */
    public static float distance3D(float x1, float y1, float z1, float x2, float y2, float z2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1));
    }

    /**
     * 求直线与 z = zPoint 平面的交点到直线起点的距离，交点不在范围内时返回正无穷
     */
    public static float intersectionDistance(float xPoint, float yPoint,
                                             float zPoint, float xTouch, float yTouch, float x1, float y1,
                                             float z1, float x2, float y2, float z2) {

        // Only one plane is tested, so the list holds at most one distance and the sort just
        // returns it.
        ArrayList<Float> distances = new ArrayList<Float>();
        float[] intersectionPoint;
        int intersectionCounter = 0;
        // 求直线与平面的交点
        intersectionPoint = lineIntersectionPoint(zPoint, x1, y1, z1, x2, y2, z2);
        // The point already lies on the line, so lying within the endpoints' bounding box means it
        // lies on the segment itself.
        if (isInsideBox(x1, y1, z1, x2, y2, z2, intersectionPoint[0], intersectionPoint[1], intersectionPoint[2])) {
            // 判断交点是否在触摸范围内
            if ((intersectionPoint[0] >= xPoint - xTouch) && (intersectionPoint[0] <= xPoint + xTouch)
                    && (intersectionPoint[1] >= yPoint - yTouch) && (intersectionPoint[1] <= yPoint + yTouch)) {
                distances.add(distance3D(x1, y1, z1, intersectionPoint[0], intersectionPoint[1], intersectionPoint[2]));
                // 直线相交总数加1
                intersectionCounter += 1;
            }
        }
        if (intersectionCounter >= 1) {
            Collections.sort(distances);
            return distances.get(0);
        } else {
            // Infinity lets callers pick the nearest hit by taking a minimum, without handling
            // misses separately.
            return Float.POSITIVE_INFINITY;
        }
    }

    public static float intersectionDistanceOfArrays(float[] point, float[] touch, float x1, float y1, float z1, float x2, float y2, float z2) {
        return intersectionDistance(point[0], point[1],
                point[2], touch[0], touch[1], x1, y1, z1, x2, y2, z2);
    }

    public static boolean isInsideBox(float x1, float y1, float z1, float x2, float y2, float z2, float xPoint, float yPoint, float zPoint) {
        return isBetween(x1, x2, xPoint) && isBetween(y1, y2, yPoint)
                && isBetween(z1, z2, zPoint);
    }

    /**
     * 判断 float类型的两个点在三维样本中间的值是否在两点之间
     *
     * @param a float 点a
     * @param b float 点b
     * @param x float 两点间触点的某一个值
     */
    public static boolean isBetween(float a, float b, float x) {
        if (a > b) {
            return (x >= b && x <= a);
        } else {
            return (x >= a && x <= b);
        }
    }

    public static float[] lineIntersectionPoint(float plane, float x1,
                                                float y1, float z1, float x2, float y2, float z2) {
        float z = plane;
        // Parametric form with t = (z - z1) / (z2 - z1): from (0,0,0) to (10,20,10) at plane 5, t
        // is 0.5, giving (5, 10, 5). When z1 equals z2 the division gives an infinite or NaN
        // coordinate, which isInsideBox rejects, so intersectionDistance returns infinity.
        float x = x1 + (x2 - x1) * (z - z1) / (z2 - z1);
        float y = y1 + (z - z1) * (y2 - y1) / (z2 - z1);
        return new float[] { x, y, z };
    }
}
