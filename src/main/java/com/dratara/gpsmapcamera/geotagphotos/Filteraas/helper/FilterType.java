package com.dratara.gpsmapcamera.geotagphotos.Filteraas.helper;

/**
 * The single-pass colour filters of the filter list, plus NONE. values() gives the colour filters
 * only: the camera screen puts NONE into its list itself, right after the first one.
 */
public final class FilterType {
    public static final FilterType NONE = new FilterType("none", null);
    public static final FilterType GRAY = new FilterType("gray", new float[]{
            0.299f, 0.587f, 0.114f, 0f,
            0.299f, 0.587f, 0.114f, 0f,
            0.299f, 0.587f, 0.114f, 0f});
    public static final FilterType SEPIA = new FilterType("sepia", new float[]{
            0.393f, 0.769f, 0.189f, 0f,
            0.349f, 0.686f, 0.168f, 0f,
            0.272f, 0.534f, 0.131f, 0f});
    public static final FilterType WARM = new FilterType("warm", new float[]{
            1.1f, 0f, 0f, 0.05f,
            0f, 1.0f, 0f, 0.02f,
            0f, 0f, 0.85f, 0f});
    public static final FilterType COOL = new FilterType("cool", new float[]{
            0.85f, 0f, 0f, 0f,
            0f, 1.0f, 0f, 0.02f,
            0f, 0f, 1.15f, 0.05f});
    public static final FilterType INVERT = new FilterType("invert", new float[]{
            -1f, 0f, 0f, 1f,
            0f, -1f, 0f, 1f,
            0f, 0f, -1f, 1f});
    private static final FilterType[] COLOUR_FILTERS = {GRAY, SEPIA, WARM, COOL, INVERT};

    private final String name;
    /** Rows of r', g', b' = m0*r + m1*g + m2*b + m3; null for NONE. */
    final float[] colorMatrix;

    private FilterType(String name, float[] colorMatrix) {
        this.name = name;
        this.colorMatrix = colorMatrix;
    }

    public static FilterType[] values() {
        return COLOUR_FILTERS.clone();
    }

    /** The label of the list and the name of the thumbnail, thumbs/&lt;name&gt;.png. */
    public String getName() {
        return name;
    }
}
