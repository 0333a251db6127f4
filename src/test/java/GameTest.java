/*
 * Checks startup, the key queue as seen through getLastKey, text and frame drawing, clipping,
 * fills and camera offsets. The setup shares one app and renderer across every test, so each
 * drawing test first calls screen() to swap in a fresh black offscreen Graphics with full clip
 * bounds. After setup the frame table holds the loaded frame 0 plus test frames 1 and 2.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameApp under the headless emulator once, stops its loop, then draws through the renderer
 * onto a mutable Image. Test sheet /2/1.png is 64x16; pixel (c, row) is (c * 4) << 16 | (row * 16) << 8 | 0x80.
 */
public class GameTest {
    static GameApp app;
    static SpriteRenderer r;
    static GameCanvas canvas;
    static Image image;
    static int movedX;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "GameApp"});
        // Polls up to 100 times at 50 ms, about five seconds, until the renderer exists and has a
        // Graphics.
        for (int i = 0; i < 100 && ((r = SpriteRenderer.getInstance()) == null || r.g == null); i++) {
            Thread.sleep(50);
        }
        app = (GameApp) MIDletBridge.getCurrentMIDlet();
        canvas = r.canvas;
        // The loop paints a frame every tick, so a held left key moves the sprite many steps.
        canvas.keyPressed(-3);
        Thread.sleep(500);
        canvas.keyReleased(-3);
        // Code -3 maps to key 3, and Scene subtracts 2 from x on each painted frame; targetX is x
        // plus half of frame 0's 16-pixel width, so enough steps push it below zero.
        movedX = r.camera.targetX;
        app.destroyApp(true);
        // Gives the loop time to finish its last repaint before the tables are replaced under it.
        Thread.sleep(200);
        // Frame 1: srcX 10 on the 64-wide sheet 1; frame 2: the same on sheet 2, which mirrors sheet 1.
        SpriteRenderer.imageData = new int[][] {SpriteRenderer.imageData[0], {0, 0, 64}, {1, 1, 64}};
        SpriteRenderer.frameData = new int[][] {SpriteRenderer.frameData[0], {1, 10, 0, 16, 16}, {2, 10, 0, 16, 16}};
    }

    static void screen() {
        // A fresh Graphics draws in black by default, so every pixel left untouched reads 0
        // through px.
        image = Image.createImage(176, 208);
        r.g = image.getGraphics();
        r.g.fillRect(0, 0, 176, 208);
        r.setClipBounds(0, 0, 176, 208);
    }

    static int px(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare with plain RGB constants.
        return rgb[0] & 0xFFFFFF;
    }

    /** Colour of test sheet column c, row 0. */
    static int col(int c) {
        // Multiplication binds before the shift, so col(10) is 40 << 16 | 0x80, which is 0x280080.
        return c * 4 << 16 | 0x80;
    }

    @Test
    public void startLoadsTablesAndShowsTheCanvas() {
        assertArrayEquals(new int[] {0, 0, 0, 16, 16}, SpriteRenderer.frameData[0]);
        assertArrayEquals(new int[] {0, 0, 16}, SpriteRenderer.imageData[0]);
        assertTrue("sprite moved by the loop", movedX < 0);
        assertSame(canvas, Display.getDisplay(app).getCurrent());
        assertTrue(canvas.isShown() && canvas.getHeight() >= 208);
    }

    @Test
    public void frameLoopPaintsTheSceneWhichReadsKeys() {
        canvas.repaintAndWait();
        int before = r.camera.targetX;
        canvas.keyPressed(-4);
        canvas.repaintAndWait();
        canvas.keyReleased(-4);
        // Code -4 maps to key 5, and Scene adds 2 to x for it.
        assertEquals(before + 2, r.camera.targetX);
        assertFalse(canvas.painting);
    }

    @Test
    public void heldKeyRepeatsReleasedKeyOnceMore() {
        canvas.keyPressed(-4);
        assertEquals(5, r.getLastKey());
        assertEquals(5, r.getLastKey());
        canvas.keyReleased(-4);
        // After release the held key is returned once more, then 12, the same value code -8 maps
        // to; the unmapped code 99 leaves it unchanged.
        assertEquals(5, r.getLastKey());
        assertEquals(12, r.getLastKey());
        canvas.keyPressed(99);
        assertEquals(12, r.getLastKey());
    }

    @Test
    public void keyMapping() {
        int[] codes = {-7, -6, -5, -4, -3, -2, -1, 35, 42, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -8};
        int[] keys = {10, 11, 4, 5, 3, 7, 1, 10, 11, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 12};
        for (int i = 0; i < codes.length; i++) {
            canvas.keyPressed(codes[i]);
            assertEquals("code " + codes[i], keys[i], r.getLastKey());
        }
    }

    @Test
    public void textIsClippedToEachGlyphCell() {
        screen();
        r.drawText(0, "1".getBytes(), 10, 10);
        // Font 0's sheet is solid white; glyph '1' is 5x7 at offsetX 1.
        assertEquals(0xFFFFFF, px(11, 10));
        assertEquals(0xFFFFFF, px(15, 16));
        assertEquals(0, px(10, 10));
        assertEquals(0, px(16, 10));
        assertEquals(0, px(11, 17));
    }

    @Test
    public void spaceAndCode19AdvanceWithoutDrawing() {
        screen();
        r.drawText(0, new byte[] {32, 19, '1'}, 10, 10);
        // The space glyph is 3 wide with spacing 1, so each advances 4 pixels.
        for (int x = 10; x < 19; x++) assertEquals(0, px(x, 10));
        assertEquals(0xFFFFFF, px(19, 10));
    }

    @Test
    public void frameShowsOnlyItsRegion() {
        screen();
        r.drawFrame(1, 20, 30, 0);
        assertEquals(col(10), px(20, 30));
        // Pixel (35, 45) is offset (15, 15) into the frame: column 10 + 15 = 25, row 15, so green
        // is 15 * 16 << 8.
        assertEquals(col(25) | 15 * 16 << 8, px(35, 45));
        assertEquals(0, px(19, 30));
        assertEquals(0, px(36, 30));
        assertEquals(0, px(20, 46));
    }

    @Test
    public void framesOutOfRangeDrawNothing() {
        screen();
        r.drawFrame(-1, 20, 30, 0);
        r.drawFrame(3, 20, 30, 0);
        // Both -1 and 3 lie outside the three-row test frame table.
        assertEquals(0, px(20, 30));
    }

    @Test
    public void flippedFrameIsMirroredInPlace() {
        screen();
        r.drawFrame(1, 20, 30, 1);
        // Mirroring keeps the frame at x 20..35 but reverses its columns, so source column 25
        // lands at 20 and column 10 at 35.
        assertEquals(col(25), px(20, 30));
        assertEquals(col(10), px(35, 30));
        assertEquals(0, px(19, 30));
        assertEquals(0, px(36, 30));
    }

    @Test
    public void mirroredSheetSharesItsSourceImage() {
        screen();
        r.drawFrame(2, 20, 30, 0);
        assertEquals(col(25), px(20, 30));
        assertEquals(col(10), px(35, 30));
    }

    @Test
    public void cameraOffsetsWorldAndResetsClipBounds() {
        screen();
        r.camera.targetX = 188;
        r.camera.targetY = 104;
        r.setClipBounds(0, 0, 1, 1);
        // With zoom 1 the camera jumps: offsetX = 188 - 176 / 2 = 100 and offsetY = 104 - 208 / 2
        // = 0, so world x 120 lands at screen x 20 even though the clip was just shrunk.
        r.updateCamera(1);
        r.drawFrameInWorld(1, 120, 30, 0);
        assertEquals(col(10), px(20, 30));
        assertEquals(col(25), px(35, 30));
        r.camera.targetX = 288;
        // Zoom 4 closes a quarter of the gap: 100 + (288 - 88 - 100) / 4 = 125.
        r.updateCamera(4);
        assertEquals(125, r.camera.offsetX);
        assertEquals(0, r.camera.offsetY);
    }

    @Test
    public void sceneKeepsTheSpriteAtTheScreenCentre() {
        screen();
        // Thirty quarter-steps let the camera settle, so the sprite's centre sits at the screen
        // centre (88, 104) and the cleared background shows at the side.
        for (int i = 0; i < 30; i++) app.scene.paint(r);
        assertEquals(0xFFCC00, px(88, 104));
        assertEquals(0x203040, px(40, 104));
    }

    @Test
    public void clipBoundsAtTheFramePositionCutIt() {
        screen();
        r.setClipBounds(20, 30, 8, 4);
        r.drawFrame(1, 20, 30, 0);
        // The clip rectangle ends at (27, 33), which shows source column 10 + 7 = 17, row 3.
        assertEquals(col(17) | 3 * 16 << 8, px(27, 33));
        assertEquals(0, px(28, 30));
        assertEquals(0, px(20, 34));
    }

    @Test
    public void clipBoundsCutFramesOnBothSides() {
        screen();
        r.setClipBounds(25, 0, 20, 208);
        r.drawFrame(1, 20, 30, 0);
        r.drawFrame(1, 40, 60, 1);
        assertEquals(0, px(24, 30));
        // The clip starts at x 25, five columns into a frame drawn at 20, so the first visible
        // column is 15; the mirrored frame at 40 shows column 25 there and is cut at 45.
        assertEquals(col(15), px(25, 30));
        assertEquals(col(25), px(40, 60));
        assertEquals(0, px(45, 60));
        // Frames wholly outside the bounds, on either side, show nothing in between.
        r.drawFrame(1, 0, 100, 0);
        r.drawFrame(1, 60, 100, 0);
        assertEquals(0, px(20, 100));
        assertEquals(0, px(50, 100));
    }

    @Test
    public void fillsStayInsideRectangleAndClipBounds() {
        screen();
        r.setClipBounds(0, 0, 50, 40);
        r.fillRectColor(10, 10, 100, 100, 0xFF0000);
        assertEquals(0xFF0000, px(10, 10));
        // The 100x100 fill is cut to the 50x40 clip, so (49, 39) is its last painted pixel.
        assertEquals(0xFF0000, px(49, 39));
        assertEquals(0, px(9, 10));
        assertEquals(0, px(50, 20));
        assertEquals(0, px(20, 40));
    }

    @Test
    public void frameWidthIsZeroPastTheTable() {
        assertEquals(16, SpriteRenderer.getFrameWidth(1));
        // Frame 3 is past the three-row table, so its width reads 0 rather than failing.
        assertEquals(0, SpriteRenderer.getFrameWidth(3));
    }
}
