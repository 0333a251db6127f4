/*
 * Draws font glyphs and sprite frames from shared tables onto the canvas Graphics, clipping each
 * draw to a clip window and the 176x208 screen. The constructor registers the static instance,
 * which GameCanvas.paint uses to set g before paintScreen lets the scene draw. Each frameData row
 * holds an image id, a source x and y, and a width and height. Each imageData row either marks an
 * image to load (0) or points at another image id to reuse. Images load lazily into a cache, and
 * updateCamera copies the camera offsets into statics for world-space drawing.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {
    
    public Camera camera;
    public GameCanvas canvas;
    
    private GameApp app;
    public Graphics g;
    private int clipX, clipY, clipWidth, clipHeight;
    /**
     * One frame set per font id, created on first use by getFrameSet.
     */
    private FrameSet[] frameSets = new FrameSet[3];
    public static int screenWidth, screenHeight;
    public static int cameraOffsetX, cameraOffsetY;
    public static int[][] frameData, imageData;
    /**
     * Indexed by image id, so ids of 100 or more overflow the array.
     */
    private static final Image[] imageCache = new Image[100];
    public static SpriteRenderer instance;

    public SpriteRenderer(GameApp app) {
        instance = this;
        this.app = app;
        screenWidth = 176;
        screenHeight = 208;
        canvas = new GameCanvas();
        camera = new Camera();
        g = GameCanvas.obtainGraphics();
    }

    public final void updateCamera(int zoom) {
        camera.update(zoom);
        cameraOffsetX = camera.offsetX;
        cameraOffsetY = camera.offsetY;
        // Each camera update resets the clip window to the whole screen.
        setClipBounds(0, 0, screenWidth, screenHeight);
    }

    public final void paintScreen() {
        g.setClip(0, 0, screenWidth, screenHeight);
        app.scene.paint(this);
    }

    public static SpriteRenderer getInstance() {
        return instance;
    }

    public final int getLastKey() {
        return canvas.consumeKey();
    }

    public final void drawChar(int fontId, byte charIndex, int x, int y) {
        FrameSet fs = getFrameSet(fontId);
        int glyphId = fs.glyphMap[GameApp.glyphIndex(charIndex)];
        // Codes 32 and 19 draw nothing, but drawCharsAt still advances past them. Other glyphs are
        // drawn by clipping to the glyph rectangle and drawing the whole font image shifted so the
        // glyph's source lands in the clip.
        if (charIndex != 32 && charIndex != 19) {
            g.setClip(x + fs.offsetX[glyphId], y + fs.offsetY[glyphId], 
                      fs.getWidth(glyphId), fs.getHeight(glyphId));
            g.drawImage(fs.image, 
                        x - fs.srcX[glyphId] + fs.offsetX[glyphId], 
                        y - fs.srcY[glyphId] + fs.offsetY[glyphId], 
                        Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void drawText(int fontId, byte[] text, int x, int y) {
        drawCharsAt(fontId, text, 0, text.length, x, y);
    }

    private void drawCharsAt(int fontId, byte[] text, int start, int length, int x, int y) {
        FrameSet fs = getFrameSet(fontId);
        for (int i = 0; i < length; i++) {
            drawChar(fontId, text[i + start], x, y);
            int glyphId = fs.glyphMap[GameApp.glyphIndex(text[i + start])];
            // The advance is width plus offsetX plus spacing: for a width of 5, offsetX 1 and
            // spacing 1, x moves by 7.
            x += fs.getWidth(glyphId) + fs.offsetX[glyphId] + fs.spacing;
        }
        // Restores the full-screen clip that the glyph draws narrowed.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void drawFrame(int frameId, int x, int y, int flips) {
        // Out-of-range ids draw nothing, whereas getFrameWidth checks only the upper bound.
        if (frameId >= frameData.length || frameId < 0) return;
        
        Image sheet = getImage(frameData[frameId][0]);
        
        // The plain path is taken only for an image that is loaded itself and has flips of 0.
        // Aliased images, or any nonzero flips, take the mirrored path.
        if (imageData[frameData[frameId][0]][0] == 0 && flips == 0) {
            setClipRegion(x, y, frameData[frameId][3], frameData[frameId][4]);
            g.drawImage(sheet, x - frameData[frameId][1], y - frameData[frameId][2], 
                        Graphics.LEFT | Graphics.TOP);
        } else {
            // Mirrored images and flipped frames are drawn horizontally flipped
            setClipRegion(x, y, frameData[frameId][3], frameData[frameId][4]);
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            // Mirroring moves the frame's source to imageData[..][2] minus srcX minus width, which
            // treats [2] as the sheet width. With a sheet of 64, srcX 10 and width 16, the frame
            // sits at 38, so the sheet is drawn at x minus 38.
            int flipX = x - imageData[frameData[frameId][0]][2] + frameData[frameId][1] 
                        + frameData[frameId][3];
            int flipY = y - frameData[frameId][2];
            dg.drawImage(sheet, flipX, flipY, 
                         Graphics.LEFT | Graphics.TOP, 
                         DirectGraphics.FLIP_HORIZONTAL);
        }
        
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Intersects the sprite rectangle with the clip bounds and the screen
    private void setClipRegion(int spriteX, int spriteY, int spriteW, int spriteH) {
        int clipW = spriteW;
        int clipH = spriteH;
        int absX = spriteX;
        int absY = spriteY;
        
        // Trims the sprite to the clip window. A sprite at x of -5 with width 16, against a window
        // at 0 of width 176, gives a diff of 5, moves absX to 0 and leaves a width of 11.
        if (absX >= clipX) {
            int diff = absX - clipX;
            clipW = Math.min(clipWidth - diff, spriteW);
        } else {
            int diff = clipX - absX;
            absX += diff;
            clipW = Math.min(spriteW - diff, clipWidth);
        }
        
        if (absY >= clipY) {
            int diff = absY - clipY;
            clipH = Math.min(clipHeight - diff, spriteH);
        } else {
            int diff = clipY - absY;
            absY += diff;
            clipH = Math.min(spriteH - diff, clipHeight);
        }
        
        // Clips any part still left of or above the screen, as happens when the clip window itself
        // starts off-screen.
        if (absX < 0) {
            clipW += absX;
            absX = 0;
        }
        if (absY < 0) {
            clipH += absY;
            absY = 0;
        }
        
        if (clipW < 0) clipW = 0;
        if (clipH < 0) clipH = 0;
        
        if (absX + clipW > screenWidth) {
            clipW = screenWidth - absX;
        }
        if (absY + clipH > screenHeight) {
            clipH = screenHeight - absY;
        }
        
        g.setClip(absX, absY, clipW, clipH);
        // Intersects once more with the screen as a final bound.
        g.clipRect(0, 0, screenWidth, screenHeight);
    }

    public final void drawFrameInWorld(int frameId, int worldX, int worldY, int flips) {
        int screenX = worldX - cameraOffsetX;
        int screenY = worldY - cameraOffsetY;
        drawFrame(frameId, screenX, screenY, flips);
    }

    public final void setDrawColor(int color) {
        g.setColor(color);
    }

    public final FrameSet getFrameSet(int index) {
        if (frameSets[index] == null) {
            frameSets[index] = new FrameSet(index);
        }
        return frameSets[index];
    }

    public final void fillRectColor(int x, int y, int width, int height, int color) {
        // The fill is limited to the current clip window, and the clip is left set afterwards.
        setClipRegion(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public final void clearScreen(int color) {
        fillRectColor(0, 0, screenWidth, screenHeight, color);
    }

    public final void preloadImages() {
        // Collects garbage repeatedly before loading every image at once.
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        
        int count = imageData.length;
        for (int i = 0; i < count; i++) {
            getImage(i);
        }
    }

    private Image getImage(int id) {
        if (imageCache[id] == null) {
            // Images marked 0 are loaded from source 2. Others reuse the image at
            // imageData[id][1], resolved recursively and cached under both ids.
            if (imageData[id][0] == 0) {
                imageCache[id] = ImageLoader.load(2, id);
            } else {
                imageCache[id] = getImage(imageData[id][1]);
            }
        }
        return imageCache[id];
    }

    public static int getFrameWidth(int frameId) {
        if (frameId < frameData.length) {
            return frameData[frameId][3];
        }
        return 0;
    }

    /**
     * Sets the window that setClipRegion intersects every sprite and fill with.
     */
    public final void setClipBounds(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }
}
