/*
 * Stand-in for the vendored svg-android fork's SVGSmartPath (not served): one SVG shape kept as
 * a list of drawing commands, one parameter group each. The commands can be made absolute
 * (M, L, C, Q, A, Z), flattened into straight lines, fitted into a rect through the document's
 * viewBox and turned into an android.graphics.Path.
 */
package com.larvalabs.svgandroid;

import android.graphics.Path;
import android.graphics.RectF;

import androidx.core.graphics.PathParser;

import java.util.ArrayList;
import java.util.Arrays;

public class SVGSmartPath {

    /** Line segments per curve or arc when flattening. */
    private static final int CURVE_STEPS = 16;

    private ArrayList<Command> commands = new ArrayList<>();
    private RectF viewBox;

    private static class Command {
        final char type;
        final float[] params;

        Command(char type, float... params) {
            this.type = type;
            this.params = params;
        }
    }

    /** Splits each node into one command per parameter group; pairs after a move are lines. */
    static SVGSmartPath fromPathData(PathParser.PathDataNode[] nodes) {
        SVGSmartPath path = new SVGSmartPath();
        for (PathParser.PathDataNode node : nodes) {
            int count = paramCount(node.mType);
            if (count == 0) {
                path.add(node.mType);
                continue;
            }
            for (int i = 0; i + count <= node.mParams.length; i += count) {
                char type = node.mType;
                if (i > 0 && type == 'M') {
                    type = 'L';
                } else if (i > 0 && type == 'm') {
                    type = 'l';
                }
                path.add(type, Arrays.copyOfRange(node.mParams, i, i + count));
            }
        }
        return path;
    }

    private static int paramCount(char type) {
        switch (Character.toUpperCase(type)) {
            case 'H':
            case 'V':
                return 1;
            case 'M':
            case 'L':
            case 'T':
                return 2;
            case 'S':
            case 'Q':
                return 4;
            case 'C':
                return 6;
            case 'A':
                return 7;
            default:
                return 0;
        }
    }

    void add(char type, float... params) {
        commands.add(new Command(type, params));
    }

    public void setViewBox(RectF viewBox) {
        this.viewBox = viewBox == null ? null : new RectF(viewBox);
    }

    /**
     * Rewrites every command in absolute coordinates: h/v become lines, s/t become curves with
     * the reflected control point, and z returns to the start of its subpath.
     */
    public void removeRelativePoint() {
        ArrayList<Command> result = new ArrayList<>();
        float x = 0, y = 0, startX = 0, startY = 0;
        float controlX = 0, controlY = 0;
        char previous = ' ';

        for (Command command : commands) {
            float[] p = command.params;
            boolean relative = Character.isLowerCase(command.type);
            float ox = relative ? x : 0;
            float oy = relative ? y : 0;
            Command absolute;

            switch (Character.toUpperCase(command.type)) {
                case 'M':
                    absolute = new Command('M', p[0] + ox, p[1] + oy);
                    startX = p[0] + ox;
                    startY = p[1] + oy;
                    break;
                case 'L':
                    absolute = new Command('L', p[0] + ox, p[1] + oy);
                    break;
                case 'H':
                    absolute = new Command('L', p[0] + ox, y);
                    break;
                case 'V':
                    absolute = new Command('L', x, p[0] + oy);
                    break;
                case 'C':
                    absolute = new Command('C', p[0] + ox, p[1] + oy, p[2] + ox, p[3] + oy, p[4] + ox, p[5] + oy);
                    break;
                case 'S': {
                    float cx = previous == 'C' ? 2 * x - controlX : x;
                    float cy = previous == 'C' ? 2 * y - controlY : y;
                    absolute = new Command('C', cx, cy, p[0] + ox, p[1] + oy, p[2] + ox, p[3] + oy);
                    break;
                }
                case 'Q':
                    absolute = new Command('Q', p[0] + ox, p[1] + oy, p[2] + ox, p[3] + oy);
                    break;
                case 'T': {
                    float cx = previous == 'Q' ? 2 * x - controlX : x;
                    float cy = previous == 'Q' ? 2 * y - controlY : y;
                    absolute = new Command('Q', cx, cy, p[0] + ox, p[1] + oy);
                    break;
                }
                case 'A':
                    absolute = new Command('A', p[0], p[1], p[2], p[3], p[4], p[5] + ox, p[6] + oy);
                    break;
                default:
                    absolute = new Command('Z');
                    break;
            }

            result.add(absolute);
            previous = absolute.type;

            float[] a = absolute.params;
            if (absolute.type == 'Z') {
                x = startX;
                y = startY;
            } else {
                x = a[a.length - 2];
                y = a[a.length - 1];
            }
            if (absolute.type == 'C' || absolute.type == 'Q') {
                controlX = a[a.length - 4];
                controlY = a[a.length - 3];
            }
        }

        commands = result;
    }

    /**
     * Replaces curves and arcs by CURVE_STEPS straight lines each, leaving only M, L and Z. The
     * commands must be absolute (see removeRelativePoint).
     */
    public void flatten() {
        ArrayList<Command> result = new ArrayList<>();
        float x = 0, y = 0, startX = 0, startY = 0;

        for (Command command : commands) {
            float[] p = command.params;
            switch (command.type) {
                case 'C':
                    for (int i = 1; i <= CURVE_STEPS; i++) {
                        float t = (float) i / CURVE_STEPS;
                        float u = 1 - t;
                        result.add(new Command('L',
                                u * u * u * x + 3 * u * u * t * p[0] + 3 * u * t * t * p[2] + t * t * t * p[4],
                                u * u * u * y + 3 * u * u * t * p[1] + 3 * u * t * t * p[3] + t * t * t * p[5]));
                    }
                    break;
                case 'Q':
                    for (int i = 1; i <= CURVE_STEPS; i++) {
                        float t = (float) i / CURVE_STEPS;
                        float u = 1 - t;
                        result.add(new Command('L',
                                u * u * x + 2 * u * t * p[0] + t * t * p[2],
                                u * u * y + 2 * u * t * p[1] + t * t * p[3]));
                    }
                    break;
                case 'A':
                    addArcLines(result, x, y, p);
                    break;
                default:
                    result.add(command);
                    break;
            }

            if (command.type == 'M') {
                startX = p[0];
                startY = p[1];
            }
            if (command.type == 'Z') {
                x = startX;
                y = startY;
            } else {
                x = p[p.length - 2];
                y = p[p.length - 1];
            }
        }

        commands = result;
    }

    /** An elliptical arc from (x1, y1) as lines, by the SVG endpoint-to-center conversion. */
    private static void addArcLines(ArrayList<Command> out, float x1, float y1, float[] p) {
        double rx = Math.abs(p[0]);
        double ry = Math.abs(p[1]);
        float x2 = p[5];
        float y2 = p[6];
        if (rx == 0 || ry == 0) {
            out.add(new Command('L', x2, y2));
            return;
        }
        double phi = Math.toRadians(p[2]);
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);
        double dx = (x1 - x2) / 2.0;
        double dy = (y1 - y2) / 2.0;
        double x1p = cos * dx + sin * dy;
        double y1p = -sin * dx + cos * dy;

        double lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry);
        if (lambda > 1) {
            rx *= Math.sqrt(lambda);
            ry *= Math.sqrt(lambda);
        }
        double numerator = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
        double denominator = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
        double coefficient = Math.sqrt(Math.max(0, numerator / denominator)) * ((p[3] != 0) == (p[4] != 0) ? -1 : 1);
        double cxp = coefficient * rx * y1p / ry;
        double cyp = -coefficient * ry * x1p / rx;
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0;
        double cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;

        double theta = Math.atan2((y1p - cyp) / ry, (x1p - cxp) / rx);
        double delta = Math.atan2((-y1p - cyp) / ry, (-x1p - cxp) / rx) - theta;
        if (p[4] == 0 && delta > 0) {
            delta -= 2 * Math.PI;
        } else if (p[4] != 0 && delta < 0) {
            delta += 2 * Math.PI;
        }

        for (int i = 1; i < CURVE_STEPS; i++) {
            double angle = theta + delta * i / CURVE_STEPS;
            out.add(new Command('L',
                    (float) (cx + rx * Math.cos(angle) * cos - ry * Math.sin(angle) * sin),
                    (float) (cy + rx * Math.cos(angle) * sin + ry * Math.sin(angle) * cos)));
        }
        out.add(new Command('L', x2, y2));
    }

    /**
     * Maps the viewBox (or, without one, the bounds of the points) onto rect, stretching each
     * axis to fill it. The commands must be absolute.
     */
    public void fillInRect(RectF rect) {
        RectF from = viewBox;
        if (from == null) {
            for (Command command : commands) {
                for (int i = firstPoint(command.type); i + 1 < command.params.length; i += 2) {
                    float px = command.params[i];
                    float py = command.params[i + 1];
                    if (from == null) {
                        from = new RectF(px, py, px, py);
                    } else {
                        from.union(px, py);
                    }
                }
            }
            if (from == null) {
                return;
            }
        }

        float scaleX = rect.width() / from.width();
        float scaleY = rect.height() / from.height();

        for (Command command : commands) {
            float[] p = command.params;
            if (command.type == 'A') {
                p[0] *= scaleX;
                p[1] *= scaleY;
            }
            for (int i = firstPoint(command.type); i + 1 < p.length; i += 2) {
                p[i] = rect.left + (p[i] - from.left) * scaleX;
                p[i + 1] = rect.top + (p[i + 1] - from.top) * scaleY;
            }
        }
        viewBox = new RectF(rect);
    }

    /** Index of the first x in an absolute command's parameters; an arc's radii come first. */
    private static int firstPoint(char type) {
        return type == 'A' ? 5 : 0;
    }

    /** The commands as a new android Path (absolute commands; arcs are drawn as lines). */
    public Path createAndroidPath() {
        Path path = new Path();
        float x = 0, y = 0, startX = 0, startY = 0;

        for (Command command : commands) {
            float[] p = command.params;
            switch (command.type) {
                case 'M':
                    path.moveTo(p[0], p[1]);
                    startX = p[0];
                    startY = p[1];
                    break;
                case 'L':
                    path.lineTo(p[0], p[1]);
                    break;
                case 'C':
                    path.cubicTo(p[0], p[1], p[2], p[3], p[4], p[5]);
                    break;
                case 'Q':
                    path.quadTo(p[0], p[1], p[2], p[3]);
                    break;
                case 'A': {
                    ArrayList<Command> lines = new ArrayList<>();
                    addArcLines(lines, x, y, p);
                    for (Command line : lines) {
                        path.lineTo(line.params[0], line.params[1]);
                    }
                    break;
                }
                default:
                    path.close();
                    break;
            }
            if (command.type == 'Z') {
                x = startX;
                y = startY;
            } else {
                x = p[p.length - 2];
                y = p[p.length - 1];
            }
        }
        return path;
    }
}
