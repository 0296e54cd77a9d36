package com.dratara.gpsmapcamera.geotagphotos.Filteraas.helper;

import android.content.Context;
import android.opengl.GLES20;

import com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser.BaseFilter;
import com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser.PassThroughFilter;

/** Makes the GL filter of a FilterType: a colour-matrix pass, or a pass-through for NONE. */
public final class FilterFactory {
    private static final String COLOR_MATRIX_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(uTexture, vTexCoord);\n" +
            "    gl_FragColor = vec4(clamp((vec4(c.rgb, 1.0) * uColorMatrix).rgb, 0.0, 1.0), c.a);\n" +
            "}\n";

    private FilterFactory() {
    }

    public static BaseFilter createFilter(Context context, FilterType type) {
        if (type.colorMatrix == null) {
            return new PassThroughFilter(context);
        }
        return new ColorMatrixFilter(context, type);
    }

    /** The filter of one colour FilterType. */
    public static final class ColorMatrixFilter extends BaseFilter {
        public final FilterType type;
        private final float[] matrix = new float[16];
        private int uColorMatrix;

        ColorMatrixFilter(Context context, FilterType type) {
            super(context, COLOR_MATRIX_SHADER);
            this.type = type;
            System.arraycopy(type.colorMatrix, 0, matrix, 0, 12);
            matrix[15] = 1f;
        }

        @Override
        protected void onInit() {
            uColorMatrix = GLES20.glGetUniformLocation(program, "uColorMatrix");
        }

        @Override
        protected void onPreDraw() {
            // The rows are stored row by row; GL reads columns, so vec * M applies each row.
            GLES20.glUniformMatrix4fv(uColorMatrix, 1, false, matrix, 0);
        }
    }
}
