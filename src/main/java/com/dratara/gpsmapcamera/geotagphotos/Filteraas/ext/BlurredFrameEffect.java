package com.dratara.gpsmapcamera.geotagphotos.Filteraas.ext;

import android.content.Context;
import android.opengl.GLES20;

import com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser.BaseFilter;

/**
 * Keeps the middle of the picture sharp and blurs a frame round it. The blur is a 5x5 box of
 * samples a few texels apart; the sharp area fades into it over a soft edge.
 */
public class BlurredFrameEffect extends BaseFilter {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform vec2 uTexelSize;\n" +
            "void main() {\n" +
            "    vec4 sharp = texture2D(uTexture, vTexCoord);\n" +
            "    vec4 blur = vec4(0.0);\n" +
            "    for (int x = -2; x <= 2; x++) {\n" +
            "        for (int y = -2; y <= 2; y++) {\n" +
            "            blur += texture2D(uTexture, vTexCoord + vec2(float(x), float(y)) * uTexelSize * 3.0);\n" +
            "        }\n" +
            "    }\n" +
            "    blur /= 25.0;\n" +
            "    vec2 d = abs(vTexCoord - 0.5);\n" +
            "    float frame = smoothstep(0.3, 0.4, max(d.x, d.y));\n" +
            "    gl_FragColor = mix(sharp, blur, frame);\n" +
            "}\n";
    private int uTexelSize;

    public BlurredFrameEffect(Context context) {
        super(context, FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        uTexelSize = GLES20.glGetUniformLocation(program, "uTexelSize");
    }

    @Override
    protected void onPreDraw() {
        GLES20.glUniform2f(uTexelSize, 1f / Math.max(1, width), 1f / Math.max(1, height));
    }
}
