import javax.microedition.lcdui.Image;

/**
 * Bitmap font index, read from /1/index.txt beside its sheet /1/index.png. The first row is the
 * spacing; each further row is a glyph: code, srcX, srcY, width, height, offsetX, offsetY. Codes
 * that no row names map to the first glyph.
 */
public final class FrameSet {
    public int[] glyphMap = new int[256];
    public int[] srcX, srcY, offsetX, offsetY;
    private int[] width, height;
    public int spacing;
    public Image image;

    public FrameSet(int index) {
        int[][] rows = GameApp.readTable("/1/" + index + ".txt");
        spacing = rows[0][0];
        int count = rows.length - 1;
        srcX = new int[count];
        srcY = new int[count];
        width = new int[count];
        height = new int[count];
        offsetX = new int[count];
        offsetY = new int[count];
        for (int i = 0; i < count; i++) {
            int[] row = rows[i + 1];
            glyphMap[row[0]] = i;
            srcX[i] = row[1];
            srcY[i] = row[2];
            width[i] = row[3];
            height[i] = row[4];
            offsetX[i] = row[5];
            offsetY[i] = row[6];
        }
        image = ImageLoader.load(1, index);
    }

    public int getWidth(int id) {
        return width[id];
    }

    public int getHeight(int id) {
        return height[id];
    }
}
