/*
 * Wraps one GLES 2.0 program that draws a full-screen quad as a four-vertex triangle strip,
 * sampling one texture through a shared vertex shader and a fragment shader given by the subclass.
 * init has to run on the GL thread before draw: it links the program, looks up the attribute and
 * uniform locations, then calls onInit so a subclass can fetch its own. onSizeChanged sets the
 * viewport that draw uses, setTextureMatrix transforms the texture coordinates, and onPreDraw runs
 * after the shared uniforms are set. destroy deletes the program.
 */
package com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One GL shader pass: draws a texture over the whole viewport through a fragment shader. The
 * subclasses only give the fragment shader and any uniforms of their own.
 */
public class BaseFilter {
    private static final String TAG = "BaseFilter";
    /**
     * Positions pass through unchanged in clip space; texture coordinates are multiplied by
     * uTexMatrix, so a transform such as the SurfaceTexture's can be applied, and only xy goes to
     * the fragment shader.
     */
    protected static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    /**
     * Corners in strip order (bottom-left, bottom-right, top-left, top-right), covering clip space
     * from -1 to 1.
     */
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates for the same corners, so the whole texture maps onto the whole viewport.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    protected final Context context;
    private final String fragmentShader;
    /**
     * GL_TEXTURE_2D unless a subclass passes another target; draw binds and unbinds the texture on
     * it.
     */
    protected final int textureTarget;
    protected int program;
    /**
     * Zero until onSizeChanged runs, and a zero viewport draws nothing.
     */
    protected int width, height;
    private int aPosition, aTexCoord, uTexMatrix, uTexture;
    /**
     * Identity by default, so a filter that never gets a matrix samples its texture as it is.
     */
    private final float[] texMatrix = new float[16];
    /**
     * Direct buffers in native byte order, the form glVertexAttribPointer reads from Java.
     */
    private final FloatBuffer positions = floatBuffer(POSITIONS);
    private final FloatBuffer texCoords = floatBuffer(TEX_COORDS);

    public BaseFilter(Context context, String fragmentShader) {
        this(context, fragmentShader, GLES20.GL_TEXTURE_2D);
    }

    protected BaseFilter(Context context, String fragmentShader, int textureTarget) {
        this.context = context;
        this.fragmentShader = fragmentShader;
        this.textureTarget = textureTarget;
        Matrix.setIdentityM(texMatrix, 0);
    }

    /** Compiles the program. Runs on the GL thread. */
    public void init() {
        program = createProgram(VERTEX_SHADER, fragmentShader);
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
        uTexture = GLES20.glGetUniformLocation(program, "uTexture");
        onInit();
    }

    protected void onInit() {
    }

    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setTextureMatrix(float[] matrix) {
        // Copies exactly 16 values, so the caller may reuse its array; a shorter array makes
        // arraycopy throw.
        System.arraycopy(matrix, 0, texMatrix, 0, 16);
    }

    /** Draws the texture into whatever framebuffer is bound. */
    public void draw(int textureId) {
        GLES20.glUseProgram(program);
        // The viewport comes from the last onSizeChanged, so each filter in a chain needs the size
        // of the framebuffer it draws into.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
        // The texture goes on unit 0, and uTexture is pointed at unit 0 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniform1i(uTexture, 0);
        onPreDraw();
        // Four vertices as a strip give two triangles that fill the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        GLES20.glBindTexture(textureTarget, 0);
    }

    /** Sets the subclass's own uniforms before the draw call. */
    protected void onPreDraw() {
    }

    public void destroy() {
        GLES20.glDeleteProgram(program);
        // Resetting to 0 means a later glUseProgram selects no program rather than the deleted
        // name.
        program = 0;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 makes GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Attaches both shaders and links them. When linking does not succeed it logs the info log,
     * and the handle is returned in either case.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
