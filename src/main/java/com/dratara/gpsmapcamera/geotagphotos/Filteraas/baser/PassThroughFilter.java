/*
 * Samples a 2D texture at the interpolated coordinate and writes the colour as it is, so a draw
 * only copies its input into the bound framebuffer at the viewport size.
 */
package com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser;

import android.content.Context;

/** Draws its input unchanged. */
public class PassThroughFilter extends BaseFilter {
    static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    public PassThroughFilter(Context context) {
        super(context, FRAGMENT_SHADER);
    }
}
