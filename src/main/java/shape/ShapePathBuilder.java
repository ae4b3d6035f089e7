/*
 * Builds a closed outline of a rectangle from four corner shapes and the straight edges between
 * them, going clockwise from the top-right corner. The first loop of buildPath has each corner
 * treatment fill its ShapePath and computes a corner matrix and an edge matrix per index. The
 * second loop writes corners and edges into the output path through those matrices, and can route
 * some edges into a separate path that is unioned in at the end. With a PathCallback, the owner's
 * shadow flags and shadow operation arrays are filled as well. Scratch paths, arrays and matrices
 * are reused, so one builder serves one buildPath call at a time.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import callback.PathCallback;
import corner.CornerTreatment;

import java.util.ArrayList;
import java.util.BitSet;

public final class ShapePathBuilder {
    public final Path boundsPath;
    /**
     * Set to true in the only constructor, so buildPath always runs the visibility test before
     * placing an edge.
     */
    public final boolean clipEdges;
    /**
     * Scratch path that holds the current edge, mapped by its edge matrix, while the visibility
     * test runs.
     */
    public final Path cornerPath;
    /**
     * Indexed 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left. Every buildPath call refills
     * all four.
     */
    public final ShapePath[] cornerPaths;
    public final Matrix[] cornerTransforms;
    public final Path edgePath;
    /**
     * Edge i sits between corner i and corner (i + 1) % 4.
     */
    public final Matrix[] edgeTransforms;
    /**
     * Two-element scratch buffer for mapPoints. tempPointsB holds the next corner's point so that
     * both ends can be compared.
     */
    public final float[] tempPoints;
    public final float[] tempPointsB;
    public final ShapePath tempEdge = new ShapePath();
    public final PointF tempPoint = new PointF();
    /**
     * The bounds rectangle, rebuilt on every call and used as the subtrahend for edges routed to
     * edgePath.
     */
    public final Path rectPath = new Path();

    public ShapePathBuilder() {
        this.clipEdges = true;
        this.cornerPaths = new ShapePath[4];
        this.cornerTransforms = new Matrix[4];
        this.edgeTransforms = new Matrix[4];
        this.edgePath = new Path();
        this.cornerPath = new Path();
        this.tempPoints = new float[2];
        this.tempPointsB = new float[2];
        this.boundsPath = new Path();
        for (int i = 0; i < 4; i++) {
            this.cornerPaths[i] = new ShapePath();
            this.cornerTransforms[i] = new Matrix();
            this.edgeTransforms[i] = new Matrix();
        }
    }

    /**
     * The output path is rewound first, so its previous contents are discarded. The model's four
     * sizes and treatments must be non-null because each one is dereferenced.
     */
    public void buildPath(ShapeAppearanceModel shapeAppearanceModel, float interpolation, RectF rectF, PathCallback callback, Path path) {
        path.rewind();
        this.edgePath.rewind();
        this.rectPath.rewind();
        this.rectPath.addRect(rectF, Path.Direction.CW);
        for (int i = 0; i < 4; i++) {
            // Index-to-model mapping: 0 uses f and b, 1 uses g and c, 2 uses h and d, 3 uses e and
            // a. The treatment chain below must stay in step with this one.
            CornerSize cornerSize = i != 1 ? i != 2 ? i != 3 ? shapeAppearanceModel.f : shapeAppearanceModel.e : shapeAppearanceModel.h : shapeAppearanceModel.g;
            CornerTreatment cornerTreatment;
            if (i == 1) {
                cornerTreatment = shapeAppearanceModel.c;
            } else if (i == 2) {
                cornerTreatment = shapeAppearanceModel.d;
            } else if (i == 3) {
                cornerTreatment = shapeAppearanceModel.a;
            } else {
                cornerTreatment = shapeAppearanceModel.b;
            }
            ShapePath shapePath = this.cornerPaths[i];
            // The corner size is resolved against rectF before the treatment draws, so the same
            // model yields sizes that follow the rectangle.
            cornerTreatment.k(interpolation, cornerSize.a(rectF), shapePath);
            int next = i + 1;
            // Worked values: i = 0 gives 90, 1 gives 180, 2 gives 270 and 3 gives (4 % 4) * 90 =
            // 0. Each corner is turned to face its own position.
            float angle = next % 4 * 90;
            this.cornerTransforms[i].reset();
            PointF pointF = this.tempPoint;
            float cornerX;
            float cornerY;
            // The rectangle point for each index: 0 is (right, top), 1 is (right, bottom), 2 is
            // (left, bottom), 3 is (left, top).
            if (i == 1) {
                cornerX = rectF.right;
                cornerY = rectF.bottom;
            } else if (i == 2) {
                cornerX = rectF.left;
                cornerY = rectF.bottom;
            } else {
                cornerX = i != 3 ? rectF.right : rectF.left;
                cornerY = rectF.top;
            }
            pointF.set(cornerX, cornerY);
            // setTranslate followed by preRotate rotates points about the local origin first and
            // then shifts them onto the rectangle corner.
            this.cornerTransforms[i].setTranslate(pointF.x, pointF.y);
            this.cornerTransforms[i].preRotate(angle);
            ShapePath shapePath2 = this.cornerPaths[i];
            float[] points = this.tempPoints;
            points[0] = shapePath2.c;
            points[1] = shapePath2.d;
            this.cornerTransforms[i].mapPoints(points);
            // The edge matrix is anchored at corner i's (c, d) point after mapping, with the same
            // rotation, so edge i starts there.
            this.edgeTransforms[i].reset();
            this.edgeTransforms[i].setTranslate(points[0], points[1]);
            this.edgeTransforms[i].preRotate(angle);
        }
        // This second loop needs every matrix from the first one, because edge i reads the (a, b)
        // point of corner i + 1.
        for (int i = 0; i < 4; i++) {
            ShapePath shapePath3 = this.cornerPaths[i];
            float[] points = this.tempPoints;
            points[0] = shapePath3.a;
            points[1] = shapePath3.b;
            this.cornerTransforms[i].mapPoints(points);
            // Corner 0's mapped (a, b) point starts the contour. Later corners are joined to it
            // with straight lines.
            if (i == 0) {
                path.moveTo(points[0], points[1]);
            } else {
                path.lineTo(points[0], points[1]);
            }
            this.cornerPaths[i].b(this.cornerTransforms[i], path);
            if (callback != null) {
                ShapePath cornerShape = this.cornerPaths[i];
                Matrix matrix = this.cornerTransforms[i];
                // callback.owner must be a ShapeShadowHolder, or this cast throws. Bit i covers
                // corner i, and the edge below clears bit i + 4.
                BitSet shadowFlags = ((ShapeShadowHolder) callback.owner).shadowFlags;
                shadowFlags.set(i, false);
                ShadowOperation[] cornerShadows = ((ShapeShadowHolder) callback.owner).cornerShadowOperations;
                cornerShape.a(cornerShape.f);
                // Both the matrix and the list are copied, because cornerTransforms is reset and
                // reused on the next buildPath call.
                Matrix matrixCopy = new Matrix(matrix);
                ArrayList list = new ArrayList<>(cornerShape.h);
                cornerShadows[i] = new TransformedShadowOperation(list, matrixCopy);
            }
            int next = (i + 1) % 4;
            ShapePath shapePath4 = this.cornerPaths[i];
            points[0] = shapePath4.c;
            points[1] = shapePath4.d;
            this.cornerTransforms[i].mapPoints(points);
            ShapePath nextShapePath = this.cornerPaths[next];
            float[] otherPoints = this.tempPointsB;
            otherPoints[0] = nextShapePath.a;
            otherPoints[1] = nextShapePath.b;
            this.cornerTransforms[next].mapPoints(otherPoints);
            // The edge length is the distance from corner i's (c, d) point to the next corner's
            // (a, b) point, less 0.001 and floored at 0. For example, (10, 0) and (90, 0) give
            // 79.999, and coincident points give 0.
            float edgeLength = Math.max((float) Math.hypot(points[0] - otherPoints[0], points[1] - otherPoints[1]) - 0.001f, 0.0f);
            ShapePath shapePath5 = this.cornerPaths[i];
            points[0] = shapePath5.c;
            points[1] = shapePath5.d;
            this.cornerTransforms[i].mapPoints(points);
            float center;
            float coordinate;
            if (i != 1 && i != 3) {
                center = rectF.centerY();
                coordinate = points[1];
            } else {
                center = rectF.centerX();
                coordinate = points[0];
            }
            // distance from the edge to the centre; the result is not used
            Math.abs(center - coordinate);
            ShapePath edge = this.tempEdge;
            // tempEdge is reused for every edge. It receives edgeLength through c and is then
            // drawn through the edge matrix into cornerPath for the test below.
            edge.d(0.0f, 270.0f, 0.0f);
            edge.c(edgeLength, 0.0f);
            this.cornerPath.reset();
            edge.b(this.edgeTransforms[i], this.cornerPath);
            // If either neighbouring corner's outline overlaps the edge, the edge goes into
            // edgePath as its own contour, starting with a moveTo at its mapped (a, b) point.
            // Otherwise it continues the main path directly.
            if (this.clipEdges && (hasVisibleEdge(this.cornerPath, i) || hasVisibleEdge(this.cornerPath, next))) {
                this.cornerPath.op(this.cornerPath, this.rectPath, Path.Op.DIFFERENCE);
                points[0] = edge.a;
                points[1] = edge.b;
                this.edgeTransforms[i].mapPoints(points);
                this.edgePath.moveTo(points[0], points[1]);
                edge.b(this.edgeTransforms[i], this.edgePath);
            } else {
                edge.b(this.edgeTransforms[i], path);
            }
            // The edge shadow follows the same pattern as the corner shadow: clear bit i + 4, then
            // store a copy of the edge matrix and list.
            if (callback != null) {
                Matrix matrix3 = this.edgeTransforms[i];
                ((ShapeShadowHolder) callback.owner).shadowFlags.set(i + 4, false);
                ShadowOperation[] edgeShadows = ((ShapeShadowHolder) callback.owner).edgeShadowOperations;
                edge.a(edge.f);
                Matrix matrixCopy = new Matrix(matrix3);
                ArrayList list = new ArrayList<>(edge.h);
                edgeShadows[i] = new TransformedShadowOperation(list, matrixCopy);
            }
        }
        // Both paths are closed. edgePath is unioned in only when at least one edge was routed
        // into it.
        path.close();
        this.edgePath.close();
        if (this.edgePath.isEmpty()) {
            return;
        }
        path.op(this.edgePath, Path.Op.UNION);
    }

    /**
     * Replaces path's contents with its intersection against corner index's outline drawn through
     * its corner matrix, and overwrites boundsPath. A caller that reuses path afterwards sees only
     * the intersection.
     */
    public boolean hasVisibleEdge(Path path, int index) {
        this.boundsPath.reset();
        this.cornerPaths[index].b(this.cornerTransforms[index], this.boundsPath);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        this.boundsPath.computeBounds(rectF, true);
        path.op(this.boundsPath, Path.Op.INTERSECT);
        path.computeBounds(rectF, true);
        // The result is true when the intersection's bounding box is non-empty, that is, when the
        // edge and the corner overlap.
        return !rectF.isEmpty() || rectF.width() > 1.0f && rectF.height() > 1.0f;
    }
}
