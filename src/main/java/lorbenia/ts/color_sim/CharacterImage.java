/*
 * Renders a palette-indexed character sprite as an ARGB image whose colors can be swapped at run
 * time. The constructor keeps each pixel's index, and update rebuilds a 256-entry index-to-color
 * map by applying the default table and then every part table in order. Later tables override
 * earlier ones for shared indices, and update then recolors every pixel through that map.
 */
package lorbenia.ts.color_sim;

import java.awt.image.BufferedImage;

public class CharacterImage extends BufferedImage {
    private final byte[] origin;
    private final int[] rgbArray;
    private final int[] colorIndex;
    private final int width, height;

    private final TransTable[] transtables;
    private final TransTable def;

    public CharacterImage(int[] pixels, int width, int height, TransTable def, TransTable[] transtables) {
        super(width, height, BufferedImage.TYPE_INT_ARGB);
        this.def = def;
        this.width = width; this.height = height;

        rgbArray = new int[width * height];
        origin = new byte[width * height];
        // This map persists between updates, so an index that no table sets keeps its last color,
        // or 0 (fully transparent) if never set.
        colorIndex = new int[256];

        this.transtables = transtables;

        // the low byte of each source pixel is its palette index
        for(int i = 0; i < pixels.length; i++) {
            origin[i] = (byte)(pixels[i] & 0xFF);
        }
        update();
    }

    public void update() {
        def.translation(colorIndex);
        for(int i = 0; i < transtables.length; i++) {
            transtables[i].translation(colorIndex);
        }
        for(int i = 0; i < rgbArray.length; i++) {
            rgbArray[i] = colorIndex[origin[i] & 0xFF];
        }
        setRGB(0, 0, width, height, rgbArray, 0, width);
    }

    /**
     * The new table takes effect only on the next call to update.
     */
    public void setTrans(int index, TransTable table) {
        transtables[index] = table;
    }
}
