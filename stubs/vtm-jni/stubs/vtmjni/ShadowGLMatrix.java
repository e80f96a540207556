/*
 * Stand-in for the matrix part of VTM's native library vtm-jni (the natives of
 * org.oscim.renderer.GLMatrix, org.mapsforge:vtm 0.21.0).
 * Why: vtm-jni is published only as Android (bionic) builds, which do not load on the JVM where
 * the app runs under Robolectric, and every org.oscim.map.Map needs these natives for its Viewport.
 * This Robolectric shadow does the same matrix work in plain Java: 4x4 float matrices in
 * column-major order (element [col * 4 + row], as OpenGL takes them). The native handle is a key
 * into a table of 64-byte direct buffers, one per matrix; getBuffer hands out that buffer, so the
 * FloatBuffer that GLMatrix keeps always shows the current values.
 */
package stubs.vtmjni;

import org.oscim.renderer.GLMatrix;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = GLMatrix.class, isInAndroidSdk = false)
public class ShadowGLMatrix {

    /** Clip-space depth shift of one addDepthOffset unit, as a fraction of w. */
    private static final float DEPTH_UNIT = 1f / 65536f;

    private static final Map<Long, ByteBuffer> MATRICES = new ConcurrentHashMap<>();
    // 0 stays free: GLMatrix.finalize treats a 0 handle as "nothing allocated".
    private static final AtomicLong NEXT = new AtomicLong(1);

    private static FloatBuffer buf(long handle) {
        ByteBuffer b = MATRICES.get(handle);
        if (b == null) throw new IllegalStateException("no matrix with handle " + handle);
        return b.asFloatBuffer();
    }

    private static float[] read(long handle) {
        float[] m = new float[16];
        buf(handle).get(m);
        return m;
    }

    private static void write(long handle, float[] m) {
        buf(handle).put(m, 0, 16);
    }

    private static float[] identityArray() {
        float[] m = new float[16];
        m[0] = m[5] = m[10] = m[15] = 1;
        return m;
    }

    /** r = a * b (column-major). */
    private static float[] multiply(float[] a, float[] b) {
        float[] r = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float s = 0;
                for (int k = 0; k < 4; k++) s += a[k * 4 + row] * b[col * 4 + k];
                r[col * 4 + row] = s;
            }
        }
        return r;
    }

    /** Projects the point (x, y, z, 1) and divides by the resulting w; returns {x, y, z}. */
    private static void project(float[] m, float x, float y, float z, float[] out) {
        float w = m[3] * x + m[7] * y + m[11] * z + m[15];
        out[0] = (m[0] * x + m[4] * y + m[8] * z + m[12]) / w;
        out[1] = (m[1] * x + m[5] * y + m[9] * z + m[13]) / w;
        out[2] = (m[2] * x + m[6] * y + m[10] * z + m[14]) / w;
    }

    @Implementation
    protected static long alloc() {
        long handle = NEXT.getAndIncrement();
        ByteBuffer b = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder());
        MATRICES.put(handle, b);
        return handle;
    }

    @Implementation
    protected static void delete(long handle) {
        MATRICES.remove(handle);
    }

    @Implementation
    protected static ByteBuffer getBuffer(long handle) {
        ByteBuffer b = MATRICES.get(handle);
        if (b == null) throw new IllegalStateException("no matrix with handle " + handle);
        return b.duplicate().order(ByteOrder.nativeOrder());
    }

    @Implementation
    protected static void set(long handle, float[] m) {
        write(handle, m);
    }

    @Implementation
    protected static void get(long handle, float[] m) {
        buf(handle).get(m, 0, 16);
    }

    /** dst = src. */
    @Implementation
    protected static void copy(long dst, long src) {
        write(dst, read(src));
    }

    @Implementation
    protected static void identity(long handle) {
        write(handle, identityArray());
    }

    /** result = lhs * rhs (GLMatrix.multiplyMM). */
    @Implementation
    protected static void smul(long result, long lhs, long rhs) {
        write(result, multiply(read(lhs), read(rhs)));
    }

    /** m = m * rhs (GLMatrix.multiplyRhs). */
    @Implementation
    protected static void smulrhs(long m, long rhs) {
        write(m, multiply(read(m), read(rhs)));
    }

    /** m = lhs * m (GLMatrix.multiplyLhs). */
    @Implementation
    protected static void smullhs(long m, long lhs) {
        write(m, multiply(read(lhs), read(m)));
    }

    /** result = transpose of m (GLMatrix.transposeM). */
    @Implementation
    protected static void strans(long result, long m) {
        float[] a = read(m);
        float[] t = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) t[row * 4 + col] = a[col * 4 + row];
        }
        write(result, t);
    }

    /** Projects the 3D point vec[0..2] in place. */
    @Implementation
    protected static void prj(long handle, float[] vec) {
        float[] out = new float[3];
        project(read(handle), vec[0], vec[1], vec[2], out);
        System.arraycopy(out, 0, vec, 0, 3);
    }

    /** Projects count 3D points (x, y, z triples) in place, starting at point offset. */
    @Implementation
    protected static void prj3D(long handle, float[] vec, int offset, int count) {
        float[] m = read(handle);
        float[] out = new float[3];
        for (int i = offset * 3, end = (offset + count) * 3; i < end; i += 3) {
            project(m, vec[i], vec[i + 1], vec[i + 2], out);
            System.arraycopy(out, 0, vec, i, 3);
        }
    }

    /** Projects count 2D points (x, y pairs, z = 0) in place, starting at point offset. */
    @Implementation
    protected static void prj2D(long handle, float[] vec, int offset, int count) {
        prj2D2(handle, vec, offset, vec, offset, count);
    }

    /** Projects count 2D points from src (from point srcOffset) into dst (from point dstOffset). */
    @Implementation
    protected static void prj2D2(long handle, float[] src, int srcOffset, float[] dst, int dstOffset, int count) {
        float[] m = read(handle);
        float[] out = new float[3];
        for (int i = 0; i < count; i++) {
            int s = (srcOffset + i) * 2;
            int d = (dstOffset + i) * 2;
            project(m, src[s], src[s + 1], 0, out);
            dst[d] = out[0];
            dst[d + 1] = out[1];
        }
    }

    /** Rotation by angle degrees around the axis (x, y, z), counter-clockwise as in OpenGL. */
    @Implementation
    protected static void setRotation(long handle, float angle, float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        float[] m = identityArray();
        if (len != 0) {
            x /= len;
            y /= len;
            z /= len;
            double rad = Math.toRadians(angle);
            float c = (float) Math.cos(rad);
            float s = (float) Math.sin(rad);
            float nc = 1 - c;
            m[0] = x * x * nc + c;
            m[1] = y * x * nc + z * s;
            m[2] = z * x * nc - y * s;
            m[4] = x * y * nc - z * s;
            m[5] = y * y * nc + c;
            m[6] = z * y * nc + x * s;
            m[8] = x * z * nc + y * s;
            m[9] = y * z * nc - x * s;
            m[10] = z * z * nc + c;
        }
        write(handle, m);
    }

    @Implementation
    protected static void setScale(long handle, float x, float y, float z) {
        float[] m = identityArray();
        m[0] = x;
        m[5] = y;
        m[10] = z;
        write(handle, m);
    }

    @Implementation
    protected static void setTranslation(long handle, float x, float y, float z) {
        float[] m = identityArray();
        m[12] = x;
        m[13] = y;
        m[14] = z;
        write(handle, m);
    }

    /** Scales x and y by scale, then translates by (tx, ty): x' = scale * x + tx. z is kept. */
    @Implementation
    protected static void setTransScale(long handle, float tx, float ty, float scale) {
        float[] m = identityArray();
        m[0] = scale;
        m[5] = scale;
        m[12] = tx;
        m[13] = ty;
        write(handle, m);
    }

    @Implementation
    protected static void setValueAt(long handle, int pos, float value) {
        buf(handle).put(pos, value);
    }

    /**
     * Moves projected depth by delta units: clip z gains delta * DEPTH_UNIT * clip w, so the
     * depth after the divide by w shifts by delta * DEPTH_UNIT whatever the point.
     */
    @Implementation
    protected static void addDepthOffset(long handle, int delta) {
        float[] m = read(handle);
        float d = delta * DEPTH_UNIT;
        for (int col = 0; col < 4; col++) m[col * 4 + 2] += d * m[col * 4 + 3];
        write(handle, m);
    }
}
