/*
 * Stand-in for the tessellation part of VTM's native library vtm-jni (the natives of
 * org.oscim.utils.TessJNI, org.mapsforge:vtm 0.21.0).
 * Why: vtm-jni is published only as Android (bionic) builds, which do not load on the JVM where
 * the app runs under Robolectric. TessJNI turns polygons (VectorLayer drawables such as the search
 * circle's CircleDrawable, MeshBucket) into triangles for the GL renderer, and nothing is rendered
 * under Robolectric, so this shadow leaves the tessellation empty: every contour is accepted, each
 * tessellation succeeds with no vertices and no triangles, and nothing is written to the callers'
 * arrays. The layers and their drawables themselves stay intact.
 */
package stubs.vtmjni;

import org.oscim.utils.TessJNI;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(value = TessJNI.class, isInAndroidSdk = false)
public class ShadowTessJNI {

    // 0 stays free: TessJNI.dispose treats a 0 handle as "already freed".
    private static final AtomicLong NEXT = new AtomicLong(1);

    @Implementation
    protected static long newTess(int bucketSize) {
        return NEXT.getAndIncrement();
    }

    @Implementation
    protected static void freeTess(long inst) {
    }

    @Implementation
    protected static void addContour(long inst, int size, float[] contour, int stride, int offset, int length) {
    }

    @Implementation
    protected static void addMultiContour2D(long inst, int[] index, float[] contour, int idxStart, int idxEnd) {
    }

    /** 1 is success for TessJNI.tesselate; the result holds no triangles. */
    @Implementation
    protected static int tessContour2D(long inst, int windingRule, int elementType, int polySize, int vertexSize) {
        return 1;
    }

    @Implementation
    protected static int getVertexCount(long inst) {
        return 0;
    }

    @Implementation
    protected static boolean getVertices(long inst, float[] out, int offset, int length) {
        return true;
    }

    @Implementation
    protected static void getVerticesS(long inst, short[] out, int offset, int length, float scale) {
    }

    @Implementation
    protected static boolean getVertexIndices(long inst, int[] out, int offset, int length) {
        return true;
    }

    @Implementation
    protected static int getElementCount(long inst) {
        return 0;
    }

    @Implementation
    protected static boolean getElements(long inst, int[] out, int offset, int length) {
        return true;
    }

    @Implementation
    protected static void getElementsS(long inst, short[] out, int offset, int length) {
    }

    @Implementation
    protected static void getElementsWithInputVertexIds(long inst, short[] out, int offset, int length, int startIndex) {
    }
}
