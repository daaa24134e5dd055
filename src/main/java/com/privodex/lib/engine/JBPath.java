/*
 * Stores a vector outline as a list of element types plus one flat list of points, with a
 * per-sub-path element count recorded at each CLOSE. It turns that outline into an Android Path,
 * flattened polylines, rounded outlines and moved, scaled or rotated shapes. createAndroidPath,
 * flatten and removeRelativePoint walk the type list and advance a separate point index by the
 * number of points each type carries. Clipping, hole removal and offsetting send the sub-paths to
 * static native methods, run one operation, read the polygons back and clear the native side. The
 * viewBox rectangle is the frame that move, scale, fillInRect and fitInRect work in.
 */
package com.privodex.lib.engine;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The native methods are static and take no handle. One add, operate, read and clear sequence must
 * therefore finish before another starts, whichever instance starts it.
 */
public class JBPath {

    static {
        // Runs once when the class initializes, so the native methods are bound before any
        // instance can call them. If the library cannot be loaded, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("JBPath");
    }

    /**
     * In createAndroidPath, MOVE_TO, RMOVE_TO, LINE_TO and RLINE_TO use one point each. QUAD_TO,
     * RQUAD_TO and CIRCLE_TO use two, CUBIC_TO and RCUBIC_TO use three, and CLOSE uses none. NONE
     * and CIRCLE_R emit nothing there.
     */
    public enum pathElementType {
        NONE,
        MOVE_TO,
        RMOVE_TO,
        LINE_TO,
        RLINE_TO,
        QUAD_TO,
        RQUAD_TO,
        CUBIC_TO,
        RCUBIC_TO,
        CIRCLE_TO,
        CIRCLE_R,
        CLOSE,
    }

    /**
     * Keys accepted by setOption. FloatPrecision sets the value that this instance hands to every
     * native add, read and offset call.
     */
    public enum PathUtilOption {
        FloatPrecision,
    }
    
	// CONSTANTS
	public static final float defaultPathJoinMiterLimit = 2.0f;
	/**
	 * Starting value of the shared flattenPrecision, which flatten multiplies by a curve's
	 * control-polygon length to get its segment count.
	 */
	public static final double defaultFlattenPrecision = 10.0;
    /**
     * Starting value of each instance's clipperFloatPrecision. It is passed unchanged to the
     * native methods together with the coordinates.
     */
    public static final float defaultClipperFloatPrecision = 10.0f;



	/**
	 * This field is static and public, so changing it alters flatten for every instance at once.
	 * Example: with 10.0, a quadratic whose control polygon is 3 units long is cut into 30 sampled
	 * segments.
	 */
	public static double flattenPrecision = defaultFlattenPrecision;
    /**
     * Set only through setOption. The copy constructor does not copy it, so a copy starts again
     * from the default.
     */
    private float clipperFloatPrecision = defaultClipperFloatPrecision;

	/**
	 * One entry per element in drawing order. Entries do not match points one to one, because
	 * curve types own several points.
	 */
	private ArrayList<pathElementType> typeList = null;
	/**
	 * The coordinates of all elements, concatenated. An element's points can only be located by
	 * counting the points of every earlier element.
	 */
	private ArrayList<PointF> points = null;
	/**
	 * Holds the element count of each finished sub-path, appended at CLOSE. getPolygon reads each
	 * count as a number of points.
	 */
	private ArrayList<Integer> numberOfLine = null;
	/**
	 * Incremented at each CLOSE together with an append to numberOfLine, so the two stay the same
	 * length.
	 */
	private int numberOfSubPath = 0;
	/**
	 * Counts elements added since the last CLOSE. Only CLOSE moves it into numberOfLine, so a
	 * trailing sub-path without CLOSE is never counted or sent to native code.
	 */
	private int tempNumberOfLineCounter = 0;
	/**
	 * Frame used by move, scale, fillInRect and fitInRect, separate from the point bounds. It is
	 * assigned only by setViewBox, the copy constructor and scale(fromRect, toRect), so it must be
	 * set before those methods run.
	 */
	private RectF viewBox;
	
	/**
	 * Set by the MOVE_TO branches of addElement and cleared to null at CLOSE.
	 */
	PointF beginPoint = null;
	
	// INITIALIZE
	public JBPath() {
		// Starts with no viewBox, so setViewBox has to come before move, scale, fillInRect or
		// fitInRect.
		typeList = new ArrayList<pathElementType>();
		points = new ArrayList<PointF>();
		numberOfLine = new ArrayList<Integer>();
		numberOfSubPath = 0;
	}
	
	/**
	 * Outlines the rectangle as one closed sub-path going top-left, top-right, bottom-right,
	 * bottom-left, which makes numberOfLine [4]. The viewBox is not set here.
	 */
	public JBPath(RectF fromRect) {
        typeList = new ArrayList<JBPath.pathElementType>();
        points = new ArrayList<PointF>();
        numberOfLine = new ArrayList<Integer>();
        numberOfSubPath = 0;

        addElement(pathElementType.MOVE_TO, new PointF(fromRect.left, fromRect.top));
        addElement(pathElementType.LINE_TO, new PointF(fromRect.right, fromRect.top));
        addElement(pathElementType.LINE_TO, new PointF(fromRect.right, fromRect.bottom));
        addElement(pathElementType.LINE_TO, new PointF(fromRect.left, fromRect.bottom));
        addElement(pathElementType.CLOSE);
	}
	
	/**
	 * The new lists hold the same PointF objects as the source. move, scale, rotate and flatten
	 * build fresh point lists rather than editing points in place, so those calls on one path
	 * leave the other alone.
	 */
	public JBPath(JBPath path) {
		typeList = new ArrayList<pathElementType>(path.getTypeList());
		points = new ArrayList<PointF>(path.getPoints());
		numberOfLine = new ArrayList<Integer>(path.getNumberOfLine());
		numberOfSubPath = path.getNumberOfSubPath();
		// A fresh RectF, so later moves or scales of either path do not shift the other's viewBox.
		viewBox = new RectF(path.viewBox);
	}

    // STATIC
    public static boolean arrayContainsInt(ArrayList<Integer> array, int value) {
        for (int i = 0; i < array.size(); i++) {
            if (value == array.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cubic Bezier coordinate in power form. At t = 0 the result is p0, and at t = 1 the
     * coefficients sum to p3 - p0, giving p3. flatten calls this once per axis.
     */
    protected final static double bezierPoint(double t,double p0,double p1,double p2,double p3) {
        return (p3 - 3.0*p2 + 3.0*p1 - p0)*t*t*t + (3.0*p2 - 6.0*p1 + 3.0*p0)*t*t + (3.0*p1 - 3.0*p0)*t + p0;
    }

    /**
     * Quadratic Bezier coordinate in Bernstein form. Example: t = 0.5 with p0 = 0, p1 = 10, p2 = 0
     * gives 10 * 2 * 0.5 * 0.5 = 5.
     */
    protected final static double qudraticPoint(double t,double p0,double p1,double p2) {
        return( p0*(1-t)*(1-t) + p1*2*(1-t)*t + p2*t*t);
    }

	/**
	 * Euclidean distance, so (0,0) to (3,4) gives 5. flatten sums these over a curve's control
	 * polygon to size its segment count.
	 */
	protected final static double getDistance(PointF p0, PointF p1) {
		return Math.sqrt(Math.pow((p0.x - p1.x),2.0) + Math.pow((p0.y-p1.y),2.0));
	}

    /**
     * Rebuilds the native result as a new path: each polygon becomes MOVE_TO on its first point,
     * LINE_TO for the rest, then CLOSE. numberOfLine therefore holds each polygon's point count,
     * which getPolygon can read directly. The result has no viewBox.
     */
    private JBPath getResultFromNative() {
        JBPath output = new JBPath();
        int numberOfPolygons = nativeGetResultNumberOfPolygon();

        for (int index = 0; index < numberOfPolygons; index++) {
            // The arrays are sized from the native point count before the fill call writes into
            // them.
            int numberOfPoints = nativeGetResultNumberOfPointsInPolygon(index);

            float[] polygon_x = new float[numberOfPoints];
            float[] polygon_y = new float[numberOfPoints];
            // Passes this instance's clipperFloatPrecision, the same value used when the input
            // polygons were added.
            nativeGetResultPolygon(index, polygon_x, polygon_y, clipperFloatPrecision);

            output.addElement(pathElementType.MOVE_TO, new PointF(polygon_x[0], polygon_y[0]));
            for (int point_index = 1; point_index < numberOfPoints; point_index++) {
                output.addElement(pathElementType.LINE_TO, new PointF(polygon_x[point_index], polygon_y[point_index]));
            }
            output.addElement(pathElementType.CLOSE);
        }

        // Runs only after every polygon has been read, so the next operation starts from a cleared
        // native side.
        nativeClear();

        return output;
    }

    // NATIVE
    private static native void nativeClear();

    /**
     * The subject flag picks the operand set. setPathToNative passes true for this path and false
     * for the clip path in createClippedPath.
     */
    private static native void nativeAddPolygon(boolean subject, float[] x_array, float[] y_array, float floatPrecision);

    /**
     * Together with the next method, these give the result's polygon count and per-polygon point
     * counts, indexed from 0.
     */
    private static native int nativeGetResultNumberOfPolygon();

    private static native int nativeGetResultNumberOfPointsInPolygon(int polygonIndex);

    /**
     * Fills arrays supplied by the caller, which must hold at least the count from
     * nativeGetResultNumberOfPointsInPolygon.
     */
    private static native void nativeGetResultPolygon(int polygonIndex, float[] x_array, float[] y_array, float floatPrecision);

    private static native void nativeRemoveHoleFromPath();

    /**
     * Takes the integer codes produced by the converters below, not the Java enums.
     */
    private static native void nativeClipPath(int clipType, int subjectFillType, int clipFillType);

    /**
     * getCenter passes a negative delta here, together with round joins.
     */
    private static native void nativeOffsetPath(float delta, int joinType, int endType, float miterLimit, float floatPrecision);

    // ENUMS TO NATIVE
    private static final int pathClipTypeConverter(PathClipType option) {
        switch (option) {
            case Difference: {
                return 1;
            }
            case Intersection: {
                return 0;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Maps EvenOdd to 0, NonZero to 1, Negative to 2 and Positive to 3. Positive and Negative are
     * swapped relative to declaration order, so ordinal() cannot replace this mapping.
     */
    private static final int pathFillRuleConverter(PathFillRule option) {
        switch (option) {
            case EvenOdd: {
                return 0;
            }
            case NonZero: {
                return 1;
            }
            case Positive: {
                return 3;
            }
            case Negative: {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Maps Miter to 2, Round to 1 and Square to 0, the reverse of declaration order.
     */
    private static final int pathJoinTypeConverter(PathJoinType option) {
        switch (option) {
            case Miter: {
                return 2;
            }
            case Round: {
                return 1;
            }
            case Square: {
                return 0;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Maps Square to 0, Round to 1, Butt to 2 and Closed to 3; here the codes happen to match
     * declaration order.
     */
    private static final int pathEndTypeConverter(PathEndType option) {
        switch (option) {
            case Butt: {
                return 2;
            }
            case Closed: {
                return 3;
            }
            case Round: {
                return 1;
            }
            case Square: {
                return 0;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Sends each counted sub-path as one polygon, with its x and y arrays read separately through
     * getPolygon.
     */
    private void setPathToNative(boolean subject, JBPath path) {
        for (int i = 0; i < path.getNumberOfSubPath(); i++) {
            nativeAddPolygon(subject, path.getPolygon(true, i), path.getPolygon(false, i), clipperFloatPrecision);
        }
    }
	
	// PROCEDURES
	public void addElement(pathElementType type) {
		// Only CLOSE is stored by this overload; any other type passed here is dropped.
		if(type==pathElementType.CLOSE) {
			typeList.add(type);
			// Stores the finished sub-path's element count and restarts the counter for the next
			// sub-path.
			numberOfLine.add(tempNumberOfLineCounter);
			tempNumberOfLineCounter = 0;
			numberOfSubPath++;
			beginPoint = null;
		}
	}

	/**
	 * For CLOSE, the call goes to the no-point overload and the given point is discarded.
	 * Otherwise the counter rises by one for one stored point, which keeps counts and points
	 * equal.
	 */
	public void addElement(pathElementType type, PointF beginPoint) {
		if(type==pathElementType.CLOSE) {
			addElement(type);
		} else {
			typeList.add(type);
			
			if(type==pathElementType.MOVE_TO) {
				this.beginPoint = beginPoint;
			}
			
			tempNumberOfLineCounter++;
			points.add(beginPoint);
		}
	}
	
	/**
	 * Adds one element carrying all the given points, for example a QUAD_TO with its control and
	 * end points. The counter still rises only once, so this element counts as one in numberOfLine
	 * even though it adds several points.
	 */
	public void addElement(pathElementType type, ArrayList<PointF> points) {

		if(type==pathElementType.CLOSE) {
			addElement(type);
		} else {
			typeList.add(type);

			if(type==pathElementType.MOVE_TO) {
				this.beginPoint = this.points.get(0);
			}
			
			tempNumberOfLineCounter++;
			for(PointF point: points) {
				this.points.add(point);
			}
		}
	}
	
	/**
	 * Same as the copy constructor, with the same sharing of PointF objects.
	 */
	public JBPath copy() {
		return new JBPath(this);
	}
	
	/**
	 * Replays typeList into a new Android Path, with head pointing at the next unread point. The
	 * type and point lists must agree on point counts, or later elements read shifted points and
	 * get() may throw IndexOutOfBoundsException. An empty type list or point list gives an empty
	 * Path.
	 */
	public Path createAndroidPath() {
		
		Path path;
		
		if((typeList.size() > 0) && (points.size() > 0)) {
			
			path = new Path();
			
			int head = 0;
			
			for(pathElementType type: typeList) {
				
				switch(type) {
				
					case MOVE_TO:
					{
						PointF point = points.get(head);
						path.moveTo(point.x, point.y);
						
						head++;
						break;
					}
					case RMOVE_TO:
					{
						PointF point = points.get(head);
						// The stored value is an offset that Path's relative method adds to the
						// current point.
						path.rMoveTo(point.x, point.y);
						
						head++;
						break;
					}
					case LINE_TO:
					{
						PointF point = points.get(head);
						path.lineTo(point.x, point.y);
						
						head++;
						break;
					}
					case RLINE_TO:
					{
						PointF point = points.get(head);
						path.rLineTo(point.x, point.y);
						
						head++;
						break;
					}
					case QUAD_TO:
					{
						PointF point0 = points.get(head++);
						PointF point1 = points.get(head++);
						// The first point is the control and the second the end. The start is the
						// current point left by the previous element.
						path.quadTo(point0.x, point0.y, point1.x, point1.y);
						
						break;
					}
					case RQUAD_TO:
					{
						PointF point0 = points.get(head++);
						PointF point1 = points.get(head++);
						path.rQuadTo(point0.x, point0.y, point1.x, point1.y);
						
						break;
					}
					case CUBIC_TO:
					{
						PointF point0 = points.get(head++);
						PointF point1 = points.get(head++);
						PointF point2 = points.get(head++);
						// Two control points and then the end point, in the order they were
						// stored.
						path.cubicTo(point0.x, point0.y, point1.x, point1.y, point2.x, point2.y);
						
						break;
					}
					case RCUBIC_TO:
					{
						PointF point0 = points.get(head++);
						PointF point1 = points.get(head++);
						PointF point2 = points.get(head++);
						path.rCubicTo(point0.x, point0.y, point1.x, point1.y, point2.x, point2.y);
						
						break;
					}
					case CIRCLE_TO:
					{
						PointF centerPoint = points.get(head++);
						PointF radiusPoint = points.get(head++);
						// Only the second point's x is used, as the radius. Path.addCircle adds
						// the circle as its own closed contour, separate from the surrounding
						// segments.
						path.addCircle(centerPoint.x, centerPoint.y, radiusPoint.x, Path.Direction.CW);
						break;
					}
					case CLOSE:
					{
						// Being the last case it needs no break, and it uses no point.
						path.close();
					}
					
				}
				
			}
						
		} else {
			path = new Path();
		}
		
		return path;
		
	}

    /**
     * Intersects this path with clipPath, using even-odd fill for both operands.
     */
    public JBPath createClippedPath(JBPath clipPath) {
        return createClippedPath(clipPath, PathClipType.Intersection, PathFillRule.EvenOdd, PathFillRule.EvenOdd);
    }

    /**
     * This path goes in as the subject and clipPath as the clip, the enums are turned into native
     * codes, and the result is read back and the native side cleared. Sub-paths are sliced by
     * numberOfLine, so each one needs one point per element, as in flattened or native-produced
     * paths.
     */
    public JBPath createClippedPath(JBPath clipPath, PathClipType clipType, PathFillRule subjectFillRule, PathFillRule clipFillrule) {
        setPathToNative(true, this);
        setPathToNative(false, clipPath);
        nativeClipPath(pathClipTypeConverter(clipType), pathFillRuleConverter(subjectFillRule), pathFillRuleConverter(clipFillrule));
        return getResultFromNative();
    }

    /**
     * Sends only a subject operand, runs native hole removal and reads the result back.
     */
    public JBPath createHoleRemovedPath() {
        setPathToNative(true, this);
        nativeRemoveHoleFromPath();
        return getResultFromNative();
    }

    public JBPath createOffsetPath(float delta) {
        // The miter limit here is 10, not defaultPathJoinMiterLimit.
        return createOffsetPath(delta, PathJoinType.Miter, PathEndType.Square, 10.0f);
    }

    /**
     * Offsets every counted sub-path by delta through the native side, passing join and end codes
     * plus this instance's precision.
     */
    public JBPath createOffsetPath(float delta, PathJoinType joinType, PathEndType endType, float miterLimit) {
        setPathToNative(true, this);
        nativeOffsetPath(delta, pathJoinTypeConverter(joinType), pathEndTypeConverter(endType), miterLimit, clipperFloatPrecision);
        return getResultFromNative();
    }
	
	/**
	 * Rounds every vertex into one closed sub-path, ignoring typeList and treating the points as a
	 * single ring. For each index the corner is the next point; JBMath.getPointOnLine places
	 * points on its two edges using half the radius, and a QUAD_TO with the corner as control
	 * joins them. A radius of 0 or less, or no points, returns a copy.
	 */
	public JBPath createRoundedPath(float radius) {
        float diameter = radius / 2.0f;

        JBPath path;
		if(diameter > 0 && points.size() >= 1) {

			path = new JBPath();

			for(int index = 0; index < points.size(); index++) {

				// Wraparound example with 4 points: index 2 gives next 3 and next-next 0, and
				// index 3 gives 0 and 1. The first corner drawn is therefore point 1 and the last
				// is point 0.
				int nextIndex = (index + 1 == points.size()) ? 0 : index + 1;
				int nextNextIndex = (nextIndex + 1 == points.size()) ? 0 : nextIndex + 1;

                PointF prevPoint = points.get(index);
                PointF crossPoint = points.get(nextIndex);
				PointF nextPoint = points.get(nextNextIndex);

                PointF firstRoundPoint = JBMath.getPointOnLine(crossPoint, prevPoint, diameter);
                PointF secondRoundPoint = JBMath.getPointOnLine(crossPoint, nextPoint, diameter);

                if (index == 0) {
                    // The first rounded point opens the outline, and each later one is reached by
                    // a LINE_TO along the straight part of its edge.
                    path.addElement(pathElementType.MOVE_TO, firstRoundPoint);
                } else {
                    path.addElement(pathElementType.LINE_TO, firstRoundPoint);
                }

                ArrayList<PointF> roundPoints = new ArrayList<PointF>();
                roundPoints.add(crossPoint);
                roundPoints.add(secondRoundPoint);
				path.addElement(pathElementType.QUAD_TO, roundPoints);
			}

            path.addElement(pathElementType.CLOSE);

		} else {
			path = new JBPath(this);
		}
		
		return path;
	}

    /**
     * Like createRoundedPath, but only listed entries are rounded. Matching uses index while the
     * corner is nextIndex, so an entry i rounds point i + 1, or point 0 for the last index.
     * Unlisted entries draw straight to the corner point.
     */
    public JBPath createRoundedPath(float radius, ArrayList<Integer> roundedPointIndexs) {
        float diameter = radius / 2.0f;

        JBPath path;
        if(diameter > 0 && points.size() >= 1) {

            path = new JBPath();

            for(int index = 0; index < points.size(); index++) {

                // The scan stops at the first match, so duplicate indexes add nothing.
                boolean isMatched = false;

                for (int i = 0; i < roundedPointIndexs.size(); i++) {
                    if (index == roundedPointIndexs.get(i)) {
                        isMatched = true;
                        break;
                    }
                }

                int nextIndex = (index + 1 == points.size()) ? 0 : index + 1;
                int nextNextIndex = (nextIndex + 1 == points.size()) ? 0 : nextIndex + 1;

                PointF prevPoint = points.get(index);
                PointF crossPoint = points.get(nextIndex);
                PointF nextPoint = points.get(nextNextIndex);

                PointF firstRoundPoint = JBMath.getPointOnLine(crossPoint, prevPoint, diameter);
                PointF secondRoundPoint = JBMath.getPointOnLine(crossPoint, nextPoint, diameter);

                if (isMatched) {
                    if (index == 0) {
                        path.addElement(pathElementType.MOVE_TO, firstRoundPoint);
                    } else {
                        path.addElement(pathElementType.LINE_TO, firstRoundPoint);
                    }

                    // MEMO : Two points size only be supported
                    ArrayList<PointF> roundPoints = new ArrayList<PointF>();
                    roundPoints.add(crossPoint);
                    roundPoints.add(secondRoundPoint);

                    path.addElement(pathElementType.QUAD_TO, roundPoints);
                } else {
                    // An unlisted first entry still needs an opening MOVE_TO, placed on point 0
                    // itself.
                    if (index == 0) {
                        path.addElement(pathElementType.MOVE_TO, prevPoint);
                    }

                    path.addElement(pathElementType.LINE_TO, crossPoint);
                }
            }

            path.addElement(pathElementType.CLOSE);

        } else {
            path = new JBPath(this);
        }

        return path;
    }

    /**
     * Rounds listed corners with fixed fractions chosen by which neighbouring entries are listed.
     * Unlisted corners are rounded with half the radius only when neither neighbour is listed;
     * otherwise they stay sharp. There is no fallback copy: with no points the result holds only a
     * CLOSE, and listed corners are rounded even when the radius is 0 or less.
     */
    public JBPath createRoundedPathForCurve(float radius, ArrayList<Integer> roundedPointIndexs) {
        float diameter = radius / 2.0f;

        JBPath path = new JBPath();

        for(int index = 0; index < points.size(); index++) {

            // As in the other list-based variants, entry index selects the corner at nextIndex.
            boolean isMatched = arrayContainsInt(roundedPointIndexs, index);

            // Wraps to the last point when index is 0.
            int prevIndex = (index - 1 < 0) ? points.size() - 1 : index - 1;
            int nextIndex = (index + 1 == points.size()) ?  0 : index + 1;
            int nextNextIndex = (nextIndex + 1 == points.size()) ? 0 : nextIndex + 1;

            PointF prevPoint = points.get(index);
            PointF crossPoint = points.get(nextIndex);
            PointF nextPoint = points.get(nextNextIndex);

            if (isMatched) {
                float firstRatio;
                float secondRatio;

                // Example with 4 points and list [0, 1]: index 1 has prevIndex 0 listed, so
                // firstRatio is 0.48; index 0 has prevIndex 3 unlisted, so it gets 0.98.
                if (arrayContainsInt(roundedPointIndexs, prevIndex)) {
                    firstRatio = 0.48f;
                } else {
                    firstRatio = 0.98f;
                }

                // Example with 4 points and list [0, 2]: index 0 has nextIndex 1 unlisted but
                // nextNextIndex 2 listed, so secondRatio is 0.0. If neither is listed the value is
                // 0.98.
                if (arrayContainsInt(roundedPointIndexs, nextIndex) || arrayContainsInt(roundedPointIndexs, nextNextIndex)) {
                    if (arrayContainsInt(roundedPointIndexs, nextIndex)) {
                        secondRatio = 0.48f;
                    } else {
                        secondRatio = 0.0f;
                    }
                } else {
                    secondRatio = 0.98f;
                }

                PointF firstRoundPoint = JBMath.getPointOnLine(crossPoint, prevPoint, firstRatio);
                PointF secondRoundPoint = JBMath.getPointOnLine(crossPoint, nextPoint, secondRatio);

                if (index == 0) {
                    path.addElement(pathElementType.MOVE_TO, firstRoundPoint);
                } else {
                    path.addElement(pathElementType.LINE_TO, firstRoundPoint);
                }

                // MEMO : Two points size only be supported
                ArrayList<PointF> roundPoints = new ArrayList<PointF>();
                roundPoints.add(crossPoint);
                roundPoints.add(secondRoundPoint);
                path.addElement(pathElementType.QUAD_TO, roundPoints);

            } else {
                // An unlisted entry is rounded only when the entries on both sides are unlisted;
                // otherwise it draws straight to its corner.
                boolean isNextRounded = arrayContainsInt(roundedPointIndexs, nextIndex);
                boolean isPrevRounded = arrayContainsInt(roundedPointIndexs, prevIndex);

                // Inside the loop points.size() >= 1 always holds, so diameter > 0 is the test
                // that matters.
                if (diameter > 0 && points.size() >= 1 && !isNextRounded && !isPrevRounded) {
                    PointF firstRoundPoint = JBMath.getPointOnLine(crossPoint, prevPoint, diameter);
                    PointF secondRoundPoint = JBMath.getPointOnLine(crossPoint, nextPoint, diameter);

                    if (index == 0) {
                        path.addElement(pathElementType.MOVE_TO, firstRoundPoint);
                    } else {
                        path.addElement(pathElementType.LINE_TO, firstRoundPoint);
                    }

                    // MEMO : Two points size only be supported
                    ArrayList<PointF> roundPoints = new ArrayList<PointF>();
                    roundPoints.add(crossPoint);
                    roundPoints.add(secondRoundPoint);
                    path.addElement(pathElementType.QUAD_TO, roundPoints);
                } else {
                    if (index == 0) {
                        path.addElement(pathElementType.MOVE_TO, prevPoint);
                    }

                    path.addElement(pathElementType.LINE_TO, crossPoint);
                }
            }
        }

        path.addElement(pathElementType.CLOSE);

        return path;
    }
	
	 /**
	  * Rounds every corner with a cubic placed a fixed distance from the corner, not a fraction.
	  * The radius is clamped to half the shorter bounds side; for example, bounds 100 by 40 with
	  * radius 30 give 20. With no points the bounds are empty, the clamp drops the radius to 0,
	  * and a copy is returned.
	  */
	 public JBPath createRoundedPathWithRadius(float radius) {
         float diameter = radius;
	        
	    RectF bounds = getBoundsF();
	        
	    // Takes the smaller of width and height; when they are equal, width is taken, which is the
	    // same value.
	    float maxDimension = (bounds.width() > bounds.height()) ? bounds.height() : bounds.width();
	        
	    if (diameter > maxDimension / 2.0f) {
	        diameter = maxDimension / 2.0f;
	    }

        JBPath path;
	    if(diameter > 0) {

	        path = new JBPath();
	            
	        for(int index = 0; index < points.size(); index++) {
	                
	            int nextIndex = (index + 1 == points.size()) ? 0 : index + 1;
	            int nextNextIndex = (nextIndex + 1 == points.size()) ? 0 : nextIndex + 1;
	                
	            PointF prevPoint = points.get(index);
	            PointF crossPoint = points.get(nextIndex);
	            PointF nextPoint = points.get(nextNextIndex);                
                
	            // JBMath.getPointOnLineWithDistance gives the points at that distance from the
	            // corner toward each neighbour.
	            PointF firstRoundPoint = JBMath.getPointOnLineWithDistance(crossPoint, prevPoint, diameter);
	            PointF secondRoundPoint = JBMath.getPointOnLineWithDistance(crossPoint, nextPoint, diameter);

	            if (index == 0) {
	                path.addElement(pathElementType.MOVE_TO, firstRoundPoint);
	            } else {
	                path.addElement(pathElementType.LINE_TO, firstRoundPoint);
	            }
	                
	            // makeCubicRoundPoints must return at least four points. Items 1 to 3 form the
	            // CUBIC_TO, whose start is firstRoundPoint, already reached by the preceding
	            // MOVE_TO or LINE_TO.
	            ArrayList<PointF> roundPoints = JBMath.makeCubicRoundPoints(firstRoundPoint, secondRoundPoint);
                ArrayList<PointF> controlPoints = new ArrayList<PointF>();

                controlPoints.add(roundPoints.get(1));
                controlPoints.add(roundPoints.get(2));
                controlPoints.add(roundPoints.get(3));

	            path.addElement(pathElementType.CUBIC_TO, controlPoints);
	        }
	            
	        path.addElement(pathElementType.CLOSE);

	    } else {
	        path = new JBPath(this);
	    }
	        
	    return path;
	}
	 
	 
	 /**
	  * Array-based form of createRoundedPathWithRadius that rounds only listed entries, with the
	  * same clamp and the same mapping from entry index to corner. Unlike the no-list form, it
	  * also checks that points exist before rounding.
	  */
	 public JBPath createRoundedPathWithRadius(float radius, int[] roundedPointIndexs) {
	     float diameter = radius;

	     RectF bounds = getBoundsF();

	     float maxDimension = (bounds.width() > bounds.height()) ? bounds.height() : bounds.width();

	     if (diameter > maxDimension / 2.0f) {
	         diameter = maxDimension / 2.0f;
	     }

         JBPath path;

	     if(diameter > 0 && points.size() >= 1) {

	         path = new JBPath();

	         for(int index = 0; index < points.size(); index++) {

	             boolean isMatched = false;

	             for (int i = 0; i < roundedPointIndexs.length; i++) {
	                 if(index == roundedPointIndexs[i]) {
	                     isMatched = true;
	                     break;
	                 }
	             }

	             int nextIndex = (index + 1 == points.size()) ? 0 : index + 1;
	             int nextNextIndex = (nextIndex + 1 == points.size()) ? 0 : nextIndex + 1;

	             PointF prevPoint = points.get(index);
	             PointF crossPoint = points.get(nextIndex);
	             PointF nextPoint = points.get(nextNextIndex);

	             PointF firstRoundPoint = JBMath.getPointOnLineWithDistance(crossPoint, prevPoint, diameter);
	             PointF secondRoundPoint = JBMath.getPointOnLineWithDistance(crossPoint, nextPoint, diameter);

	             if (isMatched) {
	                 if (index == 0) {
	                     path.addElement(pathElementType.MOVE_TO, firstRoundPoint);
	                 } else {
	                     path.addElement(pathElementType.LINE_TO, firstRoundPoint);
	                 }

	                 ArrayList<PointF> roundPoints = JBMath.makeCubicRoundPoints(firstRoundPoint, secondRoundPoint);

	                 ArrayList<PointF> controlPoints = new ArrayList<PointF>();

	                 controlPoints.add(roundPoints.get(1));
	                 controlPoints.add(roundPoints.get(2));
	                 controlPoints.add(roundPoints.get(3));

	                 path.addElement(pathElementType.CUBIC_TO, controlPoints);
	             } else {
	                 // An unlisted entry draws to its own point and then to the corner, so its
	                 // edges stay straight.
	                 if (index == 0) {
	                     path.addElement(pathElementType.MOVE_TO, prevPoint);
	                 } else {
	                     path.addElement(pathElementType.LINE_TO, prevPoint);
	                 }

	                 path.addElement(pathElementType.LINE_TO, crossPoint);
	             }
	         }

	         path.addElement(pathElementType.CLOSE);
	     } else {
	         path = new JBPath(this);
	     }

	     return path;
	 }
		
	/**
	 * Stretches the shape to fill toRect exactly: the viewBox centre is moved onto toRect's centre
	 * and the viewBox is then scaled to toRect's size, so the aspect ratio is not kept. Example:
	 * viewBox 0,0,100,50 into 0,0,200,200 scales x by 2 and y by 4. An empty path is returned
	 * unchanged.
	 */
	public JBPath fillInRect(RectF toRect) {
		
		if((typeList.size() > 0) && (points.size() > 0)) {
			
			RectF bounds = getViewBoxF();
			
			// The move must come first, because scale works about the viewBox centre, which has to
			// be at toRect's centre already.
			move(toRect.centerX() - bounds.centerX(), toRect.centerY() - bounds.centerY());
			scale(toRect.width(), toRect.height());
			
		}
		
		return this;
	}
	
	/**
	 * Fits the viewBox inside toRect with its aspect ratio kept, centred, leaving equal slack on
	 * both sides of the loose axis. It changes this instance and returns it.
	 */
	public JBPath fitInRect(RectF toRect) {
		
		if((typeList.size() > 0) && (points.size() > 0)) {
			
			RectF bounds = getViewBoxF();
			
			float targetW = toRect.right - toRect.left;
			float originW = bounds.right - bounds.left;
			float ratioW = targetW / originW;
	
			float targetH = toRect.bottom - toRect.top;
			float originH = bounds.bottom - bounds.top;
			float ratioH = targetH / originH;
			
			float materializeW;
			float materializeH;
	
			// The smaller ratio is used. Example: viewBox 0,0,100,50 into 0,0,200,200 gives ratioW
			// 2 and ratioH 4, so the fitted size is 200 by 100 and biasH is 50.
			if(ratioW > ratioH) {
				materializeW = originW * ratioH;
				materializeH = targetH;
			} else {
				materializeW = targetW;
				materializeH = originH * ratioW;
			}
			
			float biasW = (targetW - materializeW) / 2;
			float biasH = (targetH - materializeH) / 2;
	
			// Continuing the example, the move is (0 + 0 + 100 - 50, 0 + 50 + 50 - 25) = (50, 75),
			// which puts the viewBox centre at (100, 100). scale then turns the viewBox into
			// 0,50,200,150.
			move(toRect.left + biasW + materializeW / 2 - bounds.centerX(), toRect.top + biasH + materializeH / 2 - bounds.centerY());
			scale(materializeW, materializeH);
		}
		
		return this;
		
	}
	
	/**
	 * Replaces QUAD_TO and CUBIC_TO with runs of LINE_TO and rebuilds numberOfLine so each
	 * sub-path's count equals its point count, which getPolygon relies on. A curve's start is the
	 * point just before its control, so every curve needs an earlier point. The segment count is
	 * the control-polygon length times flattenPrecision, rounded up by the loop condition.
	 */
	public JBPath flatten() {
		
		if((typeList.size() > 0) && (points.size() > 0)) {
			
			// Counts restart because every sub-path count is recomputed from the new elements.
			numberOfSubPath = 0;
			tempNumberOfLineCounter = 0;
			numberOfLine = new ArrayList<Integer>();
	
			ArrayList<pathElementType> newTypeList = new ArrayList<pathElementType>();
			ArrayList<PointF> newPoints = new ArrayList<PointF>();
	
			int index = 0;
			for(pathElementType type: typeList) {
	
				switch(type) {
	
					case MOVE_TO:
					case LINE_TO:
					{
	
						tempNumberOfLineCounter++;
	
						newTypeList.add(type);
						PointF point = points.get(index);
						newPoints.add(point);
	
						index++;
						break;
					}
					case QUAD_TO:
					{
						double allDistance = 0.0;
	
						// Adds the start-to-control and control-to-end lengths, using points index
						// - 1, index and index + 1.
						for(int distInd = index - 1; distInd < index + 1; distInd++) {
							allDistance += getDistance(points.get(distInd), points.get(distInd+1));
						}
	
						double numberOfLine = allDistance * flattenPrecision;
	
						// Example: length 3 at precision 10 gives samples at t = 0, 1/30 … 29/30,
						// and the end is added after the loop, so 31 LINE_TOs replace the curve.
						// The t = 0 sample repeats the start point, and a zero-length curve emits
						// only the end.
						for(int curveInd = 0; curveInd < numberOfLine; curveInd++) {
							tempNumberOfLineCounter++;
	
							double pointX = qudraticPoint(curveInd/numberOfLine, points.get(index - 1).x,points.get(index).x,points.get(index + 1).x);
							double pointY = qudraticPoint(curveInd/numberOfLine, points.get(index - 1).y,points.get(index).y,points.get(index + 1).y);
	
							newTypeList.add(pathElementType.LINE_TO);
							newPoints.add(new PointF((float)pointX, (float)pointY));
						}
	
						// The exact end point is appended so sampling never stops short of it.
						tempNumberOfLineCounter++;
						double pointX = points.get(index + 1).x;
						double pointY = points.get(index + 1).y;
						newTypeList.add(pathElementType.LINE_TO);
						newPoints.add(new PointF((float)pointX, (float)pointY));
	
						// Skips past the control and end points just used.
						index+=2;
						break;
					}
					case CUBIC_TO:
					{
						double allDistance = 0.0;
	
						// Adds three legs over points index - 1 to index + 2: start, two controls,
						// end.
						for(int distInd = index - 1; distInd < index + 2; distInd++) {
							allDistance += getDistance(points.get(distInd), points.get(distInd+1));
						}
	
						double numberOfLine = allDistance * flattenPrecision;
	
						for(int curveInd = 0; curveInd < numberOfLine; curveInd++) {
							tempNumberOfLineCounter++;
	
							double pointX = bezierPoint(curveInd/numberOfLine, points.get(index - 1).x,points.get(index).x,points.get(index + 1).x,points.get(index + 2).x);
							double pointY = bezierPoint(curveInd/numberOfLine, points.get(index - 1).y,points.get(index).y,points.get(index + 1).y,points.get(index + 2).y);
	
							newTypeList.add(pathElementType.LINE_TO);
							newPoints.add(new PointF((float)pointX, (float)pointY));
						}
	
						tempNumberOfLineCounter++;
						double pointX = points.get(index + 2).x;
						double pointY = points.get(index + 2).y;
						newTypeList.add(pathElementType.LINE_TO);
						newPoints.add(new PointF((float)pointX, (float)pointY));
	
						index+=3;
	
						break;
					}
					// Copied through with one point each and counted as one element.
					case CIRCLE_TO:
					case CIRCLE_R:
					{
						tempNumberOfLineCounter++;
	
						newTypeList.add(type);
						PointF point = points.get(index);
						newPoints.add(point);
	
						index++;
						break;
					}
					case CLOSE:
					{
						// Here numberOfLine is the field; the double of the same name in the curve
						// cases is local to those blocks.
						numberOfLine.add(tempNumberOfLineCounter);
	
						tempNumberOfLineCounter = 0;
						numberOfSubPath++;
	
						newTypeList.add(type);
	
						break;
					}
	
				}
	
			}
			
			// The lists are swapped only after the walk, because the loop reads the old points by
			// index throughout.
			typeList = newTypeList;
			points = newPoints;
		
		}
		
		return this;
	}
	
	/**
	 * Integer bounding box of the points. Each edge is cast by truncation toward zero, so a left
	 * of -0.5 becomes 0 and a right of 10.9 becomes 10. No points give an empty Rect at the
	 * origin. Curve control points are included, so the box can be larger than the drawn curve.
	 */
	public Rect getBounds(){

		Rect result;

		if(points.size() <= 0) {
			result = new Rect(0, 0, 0, 0);
		} else {

			RectF bounds = new RectF();

            bounds.left = points.get(0).x;
            bounds.right = points.get(0).x;
            bounds.top = points.get(0).y;
            bounds.bottom = points.get(0).y;

            for(int count = 1; count < points.size(); count++) {

                PointF point = points.get(count);

                if (point.x < bounds.left) {
                    bounds.left = point.x;
                }

                if (point.x > bounds.right) {
                    bounds.right = point.x;
                }

                if (point.y < bounds.top) {
                    bounds.top = point.y;
                }

                if (point.y > bounds.bottom) {
                    bounds.bottom = point.y;
                }
            }

            result = new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);

        }

        return result;
	}
	
	/**
	 * Float bounding box of every stored point, control points and CIRCLE_R values included. It
	 * starts at the first point and widens point by point.
	 */
	public RectF getBoundsF() {

		RectF bounds;

		if(points.size() <= 0) {
			bounds = new RectF(0, 0, 0, 0);
		} else {

			bounds = new RectF();
			
			bounds.left = points.get(0).x;
			bounds.right = points.get(0).x;
			bounds.top = points.get(0).y;
			bounds.bottom = points.get(0).y;
			
			for(int count = 1; count < points.size(); count++) {
				
				PointF point = points.get(count);
				
				if(point.x < bounds.left) {
					bounds.left = point.x;
				}
				
				if(point.x > bounds.right) {
					bounds.right = point.x;
				}
				
				if(point.y < bounds.top) {
					bounds.top = point.y;
				}
				
				if(point.y > bounds.bottom) {
					bounds.bottom = point.y;
				}
				
			}
		}

		return bounds;
	}
	
	/**
	 * Centre used by rotate: the bounds centre of the shape after an inward offset of one tenth of
	 * the bounds diagonal, using round joins. Example: bounds of 30 by 40 have a diagonal of 50,
	 * giving an offset of -5. This runs a native offset, so it takes part in the shared native
	 * sequence. With no points it returns (0,0).
	 */
	public PointF getCenter() {
		
        PointF result;

        if(points.size() <= 0) {

            result = new PointF(0.0f, 0.0f);

        } else {

            RectF boundsF = getBoundsF();

            float pathWidth = boundsF.width();
            float pathHeight = boundsF.height();

            float offsetSize = (float) Math.sqrt((pathWidth * pathWidth) + (pathHeight * pathHeight));

            // center of the inward-shrunk shape; falls back to the plain bounds center if it degenerates
            RectF offsetBoundsF = createOffsetPath(-(offsetSize / 10), PathJoinType.Round, PathEndType.Square, defaultPathJoinMiterLimit).getBoundsF();

            result = new PointF(offsetBoundsF.centerX(), offsetBoundsF.centerY());

            if (offsetBoundsF.width() <= 0.0f || offsetBoundsF.height() <= 0.0f || Float.isNaN(result.x) || Float.isNaN(result.y) || Float.isInfinite(result.x) || Float.isInfinite(result.y)) {
                result = new PointF(boundsF.centerX(), boundsF.centerY());
            }


        }

        return result;
	}
	
	/**
	 * Per-axis scale from fromRect to toRect; 200 by 100 over 100 by 50 gives (2, 2). A fromRect
	 * with zero size gives infinite or NaN ratios through float division, with no exception.
	 */
	public PointF getFillInRectRatio(RectF toRect, RectF fromRect) {
		return new PointF(toRect.width() / fromRect.width(), toRect.height() / fromRect.height());
	}

    /**
     * Returns the live list, not a copy, so the caller's edits change this path's sub-path counts.
     */
    public ArrayList<Integer> getNumberOfLine() {
        return numberOfLine;
    }

    /**
     * Copies the first numberOfSubPath counts. Each CLOSE adds one to both the field and the list,
     * so their sizes match.
     */
    public int[] getNumberOfLineArray() {

        int[] numberOfLines = new int[numberOfSubPath];

        for(int i = 0; i < numberOfLines.length; i++){
            numberOfLines[i] = numberOfLine.get(i);
        }

        return numberOfLines;
    }

	public int getNumberOfSubPath() {
		return numberOfSubPath;
	}
	
	/**
	 * Live list, which getPolygon and createAndroidPath index into directly.
	 */
	public ArrayList<PointF> getPoints() {
		return points;
	}

    /**
     * One [x, y] row per stored point, in storage order, with no regard for element boundaries.
     */
    public float[][] getPointsArray() {

        float[][] pointsArray = new float[points.size()][2];
        for(int i = 0; i < pointsArray.length; i++){
            pointsArray[i][0] = points.get(i).x;
            pointsArray[i][1] = points.get(i).y;
        }

        return pointsArray;
    }

    /**
     * Returns one axis of sub-path index, finding its first point by summing the counts of earlier
     * sub-paths. Example: counts [5, 4] and index 1 start at point 5 and take points 5 to 8.
     * Counts are element counts, so this lines up only when every element involved carries one
     * point.
     */
    public float[] getPolygon(boolean axisX, int index) {

        int startIndex = 0;

        for(int i = 0; i < index; i++){
            startIndex += getNumberOfLine().get(i);
        }

        int pointNumber = getNumberOfLine().get(index);

        float[] pointArray = new float[pointNumber];

        for(int i = startIndex; i < startIndex + pointNumber; i++){
            if(axisX){
                pointArray[i - startIndex] = points.get(i).x;
            }else{
                pointArray[i - startIndex] = points.get(i).y;
            }
        }

        return pointArray;
    }

	/**
	 * Live list, not a copy.
	 */
	public ArrayList<pathElementType> getTypeList() {
		return typeList;
	}
	
	/**
	 * Returns a copy, so callers cannot change the viewBox through it.
	 */
	public RectF getViewBoxF() {
		return new RectF(viewBox);
	}
	
	/**
	 * Reads the points as one ring, including the closing edge back to the first point. It passes
	 * only if every edge is horizontal or vertical and the direction changes exactly three times.
	 * If rect is given, it receives the bounds on success and zeros on failure. With no points the
	 * method returns false and leaves rect untouched.
	 */
	public boolean isRect(RectF rect) {

		if (points.size() > 0) {
            boolean enable = true;
            int turns = 0;
            int axis = 0;
            PointF prevPoint = points.get(0);

            // Runs one step past the end so the closing edge from the last point to the first is
            // checked too.
            for (int i = 1; i < points.size() + 1; i++) {

                PointF point;

                if (i == points.size()) {
                    point = points.get(0);
                } else {
                    point = points.get(i);
                }

                int nowAxis = 0;

                // Equal x means a vertical edge (axis 0) and equal y a horizontal one (axis 1). A
                // repeated point has equal x, so it counts as vertical.
                if (point.x == prevPoint.x) {

                    if (i == 1) {
                        axis = 0;
                    } else {
                        nowAxis = 0;
                    }

                } else if (point.y == prevPoint.y) {

                    if (i == 1) {
                        axis = 1;
                    } else {
                        nowAxis = 1;
                    }

                } else {
                    enable = false;
                    break;
                }

                // Example (0,0), (10,0), (10,5), (0,5): the edges run horizontal, vertical,
                // horizontal, then vertical on the closing edge, so turns reaches 3.
                if(i != 1){
                    if(axis != nowAxis){
                        turns++;
                        axis = nowAxis;
                    }
                }

                prevPoint = point;
            }

            // A diagonal edge has already failed the test. An L-shaped six-point outline turns
            // five times, so it fails here too.
            if (turns != 3) {
                enable = false;
            }

            if(rect != null) {
                if(enable) {
                    RectF bounds = getBoundsF();

                    rect.left = bounds.left;
                    rect.top = bounds.top;
                    rect.right = bounds.right;
                    rect.bottom = bounds.bottom;
                } else {
                    rect.bottom = 0.0f;
                    rect.right = 0.0f;
                    rect.top = 0.0f;
                    rect.left = 0.0f;
                }
            }

            return enable;
        }

		return false;
	}

	/**
	 * Shifts every point and the viewBox by (x, y), so the viewBox must be set. A point whose list
	 * position matches a CIRCLE_R entry at the same position in typeList is left unmoved, and
	 * scale treats such points separately too. That pairing lines up only while every earlier
	 * element carries one point.
	 */
	public JBPath move(float x, float y) {
		
		if((typeList.size() > 0) && (points.size() > 0)) {

			ArrayList<PointF> newPoints = new ArrayList<PointF>();
			
			for(int count = 0; count < points.size(); count++) {
                if (typeList.size() > count && typeList.get(count) == pathElementType.CIRCLE_R) {
                    newPoints.add(points.get(count));
                } else {
                    PointF point = points.get(count);
                    PointF newPoint = new PointF();

                    newPoint.x = point.x + x;
                    newPoint.y = point.y + y;

                    newPoints.add(newPoint);
                }
            }
			
			points = newPoints;
			
			viewBox.left += x;
			viewBox.top += y;
			viewBox.right += x;
			viewBox.bottom += y;
			
		}
		
		return this;
	}
	
	/**
	 * Rewrites relative element types as absolute ones, with prevPoint tracking the running
	 * current point. MOVE_TO, LINE_TO and curve end points update prevPoint, while CLOSE leaves it
	 * as is. Example: MOVE_TO (10,10) followed by RLINE_TO (5,0) becomes LINE_TO (15,10).
	 */
	public JBPath removeRelativePoint() {
		
		if(typeList.size() > 0 && points.size() > 0) {
			
			ArrayList<pathElementType> newTypeList = new ArrayList<pathElementType>();
			ArrayList<PointF> newPoints = new ArrayList<PointF>();
			
			PointF prevPoint = new PointF();
			PointF nextPoint = new PointF();
			
			// count walks the types and pointNum walks the points; they advance at different rates
			// because curve types own two or three points.
			for(int count = 0, pointNum = 0; count < typeList.size(); count++) {

				pathElementType type = typeList.get(count);

				switch(type) {
					case MOVE_TO:
					case LINE_TO:
					{
						newTypeList.add(type);
						newPoints.add(points.get(pointNum));
						
						prevPoint = points.get(pointNum);
						
						pointNum++;
						break;
					}
					case RMOVE_TO:
					case RLINE_TO:
					{
						if(type == pathElementType.RMOVE_TO) {
							newTypeList.add(pathElementType.MOVE_TO);
						} else {
							newTypeList.add(pathElementType.LINE_TO);
						}
						
						nextPoint = new PointF(prevPoint.x + points.get(pointNum).x, prevPoint.y + points.get(pointNum).y);
						newPoints.add(nextPoint);
						prevPoint = nextPoint;
						
						pointNum++;
						break;
					}
					case QUAD_TO:
					{
						newTypeList.add(type);
						newPoints.add(points.get(pointNum++));

						// The control point is kept as stored; only the end point becomes
						// prevPoint.
						newPoints.add(points.get(pointNum));
						prevPoint = points.get(pointNum++);
						break;
					}
					case RQUAD_TO:
					{
						// Stored as an absolute QUAD_TO with two points, and prevPoint ends on the
						// last converted point.
						newTypeList.add(pathElementType.QUAD_TO);
						for(int n = 0; n < 2; n++) {
							nextPoint = new PointF(prevPoint.x + points.get(pointNum+n).x, prevPoint.y + points.get(pointNum+n).y);
							newPoints.add(nextPoint);
							prevPoint = nextPoint;
						}
						
						pointNum+=2;
						break;
					}
					case CUBIC_TO:
					{
						newTypeList.add(type);
						newPoints.add(points.get(pointNum++));
						newPoints.add(points.get(pointNum++));

						newPoints.add(points.get(pointNum));
						prevPoint = points.get(pointNum++);
						break;
					}
					case RCUBIC_TO:
					{
						newTypeList.add(pathElementType.CUBIC_TO);
						for(int n = 0; n < 3; n++) {
							nextPoint = new PointF(prevPoint.x + points.get(pointNum+n).x, prevPoint.y + points.get(pointNum+n).y);
							newPoints.add(nextPoint);
							prevPoint = nextPoint;
						}
						
						pointNum += 3;
						break;
					}
					case CIRCLE_TO:
					case CIRCLE_R:
					{
						// Circle types keep one point each, and that point becomes prevPoint.
						newTypeList.add(type);
						newPoints.add(points.get(pointNum));
						prevPoint = points.get(pointNum);
						
						pointNum++;
						break;
					}
					case CLOSE:
					{
						newTypeList.add(type);
						break;
					}
				}
			}
			
			// numberOfLine is left untouched because each element maps to exactly one element.
			typeList = newTypeList;
			points = newPoints;
		}
		
		return this;
	}
	
	/**
	 * Rotates each point about getCenter while keeping its distance from the centre. degree is
	 * converted to radians and added to the angle from JBMath.getDegreeBetween. The viewBox is not
	 * changed, and the getCenter call also uses the shared native state.
	 */
	public JBPath rotate(float degree) {
		if(typeList.size() > 0 && points.size() > 0) {
			
			PointF center = getCenter();
			
			ArrayList<PointF> newPoints = new ArrayList<PointF>();
			
			for(int count = 0; count < points.size(); count++) {
				
				PointF point = points.get(count);
				
				float distance = (float) JBMath.getDistanceBetween(center, point);
				double inradian = (float) JBMath.getDegreeBetween(center, point) + Math.toRadians(degree);
				
				point = JBMath.getPointFrom(center, distance, inradian);
				
				newPoints.add(point);
			}
			
			points = newPoints;
		}
		
		return this;
	}
	
	/**
	 * Scales about the viewBox centre so the viewBox becomes width by height with its centre
	 * fixed. Example: viewBox 0,0,100,50 with scale(200, 100) gives ratios 2 and 2, moves point
	 * (100,50) to (150,75), and makes the viewBox -50,-25,150,75. Points paired with CIRCLE_R are
	 * multiplied without centring.
	 */
	public JBPath scale(float width, float height) {

		if(typeList.size() > 0 && points.size() > 0) {

			RectF bounds = getViewBoxF();
			
			float ratioW = width / bounds.width();
			float ratioH = height / bounds.height();
			
			// Half the new size, equal to width / 2 and height / 2 whenever the viewBox has a
			// non-zero size.
			float hPW = (bounds.width() * ratioW) / 2;
			float hPH = (bounds.height() * ratioH) / 2;
			
			float centerX = bounds.centerX();
			float centerY = bounds.centerY();
			
			ArrayList<PointF> newPoints = new ArrayList<PointF>();
			
			for(int count = 0; count < points.size(); count++) {
                if (typeList.size() > count && typeList.get(count) == pathElementType.CIRCLE_R) {
                    PointF point = points.get(count);
                    PointF newPoint = new PointF();

                    newPoint.x = point.x * ratioW;
                    newPoint.y = point.y * ratioH;

                    newPoints.add(newPoint);
                } else {
                    PointF point = points.get(count);
                    PointF newPoint = new PointF();

                    newPoint.x = ((point.x - centerX) * ratioW) + centerX;
                    newPoint.y = ((point.y - centerY) * ratioH) + centerY;

                    newPoints.add(newPoint);
                }
            }
			
			points = newPoints;
			
			viewBox.left = centerX - hPW;
			viewBox.top = centerY - hPH;
			viewBox.right = centerX + hPW;
			viewBox.bottom = centerY + hPH;
			
		}
		
		return this;
	}
	
	/**
	 * Maps points linearly from fromRect onto toRect and then sets the viewBox to toRect. The x
	 * formula equals (x - fromRect.left) * targetW / originW + toRect.left. Example: mapping
	 * 0,0,100,100 onto 0,0,50,50 sends (40,80) to (20,40).
	 */
	public JBPath scale(RectF fromRect, RectF toRect) {

		if(typeList.size() > 0 && points.size() > 0) {

			float targetW = toRect.width();
			float targetH = toRect.height();
			float originW = fromRect.width();
			float originH = fromRect.height();
			
			// Repeats targetW / originW and is used only for points paired with CIRCLE_R, on both
			// axes.
			float ratio = toRect.width() / fromRect.width();
			
			ArrayList<PointF> newPoints = new ArrayList<PointF>();
			
			for(int count = 0; count < points.size(); count++) {
				
				if(typeList.size() > count && typeList.get(count) == pathElementType.CIRCLE_R) {
					
					PointF point = points.get(count);
					PointF newPoint = new PointF();

					newPoint.x = point.x * ratio;
                    newPoint.y = point.y * ratio;
					newPoints.add(newPoint);
					
				} else {
					
					PointF point = points.get(count);
					PointF newPoint = new PointF();

					// A point on fromRect's left edge makes originW / 0 positive infinity in float
					// math. The quotient is then 0, so the point lands on toRect.left with no
					// exception.
					newPoint.x = targetW / (originW / (point.x - fromRect.left)) + toRect.left ;
                    newPoint.y = targetH / (originH / (point.y - fromRect.top)) + toRect.top;
					newPoints.add(newPoint);
				}
			}
			
			points = newPoints;
			
			viewBox = new RectF(toRect.left, toRect.top, toRect.right, toRect.bottom);
			
		}
		
		return this;
	}

    /**
     * Only FloatPrecision is handled. value is read through floatValue, so integer and double
     * arguments both work, and only later native calls from this instance are affected.
     */
    public void setOption(PathUtilOption type, Number value) {
        switch (type) {
            case FloatPrecision: {
                clipperFloatPrecision = value.floatValue();
                break;
            }
            default: {
            }
        }
    }
	
	/**
	 * Stores a copy, so later edits to the caller's rectangle do not reach this path.
	 */
	public void setViewBox(RectF viewBox) {
		this.viewBox = new RectF(viewBox);
	}

    /**
     * Operations for createClippedPath, turned into native codes by pathClipTypeConverter.
     */
    public enum PathClipType {
        Intersection,
        Difference,
    }

    /**
     * Fill rules for the subject and clip operands, turned into native codes by
     * pathFillRuleConverter.
     */
    public enum PathFillRule {
        EvenOdd,
        NonZero,
        Positive,
        Negative,
    }

    /**
     * Corner styles for createOffsetPath, turned into native codes by pathJoinTypeConverter.
     */
    public enum PathJoinType {
        Square,
        Round,
        Miter,
    }

    /**
     * End styles for createOffsetPath, turned into native codes by pathEndTypeConverter.
     */
    public enum PathEndType {
        Square,
        Round,
        Butt,
        Closed,
    }

}
