/*
 * Holds palette-index-to-color entries parsed from four-byte records and writes them into a shared
 * index-to-color array on request.
 */
package lorbenia.ts.color_sim;

public class TransTable {
    // pairs of palette index and opaque RGB color
    private final int[] pairs;
    public TransTable(byte[] data) {
        pairs = new int[data.length / 2];
        for(int i = 0, j = 0; i < pairs.length; i += 2, j += 4){
            pairs[i] = data[j] & 0xFF;
            // For example, bytes 5, 0x12, 0x34, 0x56 become index 5 and opaque color 0xFF123456.
            pairs[i + 1] = ((data[j + 1] & 0xFF) << 16) | ((data[j + 2] & 0xFF) << 8) |
                    (data[j + 3] & 0xFF) | 0xFF000000;
        }
    }

    public void translation(int[] colorIndex) {
        for(int i = 0; i < pairs.length; i += 2) {
            // Indices that are not in this table keep their previous colors.
            colorIndex[pairs[i]] = pairs[i + 1];
        }
    }
}
