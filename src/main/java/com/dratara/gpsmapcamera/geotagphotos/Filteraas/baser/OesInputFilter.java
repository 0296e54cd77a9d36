/*
 * Samples the camera's external texture through samplerExternalOES and writes it to the bound
 * framebuffer. The external target is passed to BaseFilter, so draw binds the texture there, and
 * the coordinate transform comes from setTextureMatrix.
 */
package com.dratara.gpsmapcamera.geotagphotos.Filteraas.baser;

import android.content.Context;
import android.opengl.GLES11Ext;

/** Reads the camera's external OES texture, with the SurfaceTexture's transform, into a 2D texture. */
public class OesInputFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    public OesInputFilter(Context context) {
        super(context, FRAGMENT_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }
}
