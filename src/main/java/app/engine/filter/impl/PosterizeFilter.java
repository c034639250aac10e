package app.engine.filter.impl;

import app.video.media.DrawableIds;

/**
 * Colour preset 15 ("sunset" in the filter list): sunset: the valenciamap curve and a warm gradient map (valenciagradientmap) by luminance.
 */
public class PosterizeFilter extends PresetFilter {

    public PosterizeFilter() {
        super(
                "void main() {\n" +
                "    vec3 c = texture2D(uTexture, vTextureCoord).rgb;\n" +
                "    c = curve(uTexture2, c);\n" +
                "    vec3 g = texture2D(uTexture3, vec2(luma(c), 0.5)).rgb;\n" +
                "    c = mix(c, g, 0.3);\n" +
                "    gl_FragColor = vec4(c, 1.0);\n" +
                "}\n", DrawableIds.valenciamap, DrawableIds.valenciagradientmap);
    }
}
