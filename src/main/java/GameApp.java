/*
 * Reads the frame and image tables into SpriteRenderer's static fields on the first start, then
 * builds the renderer, preloads its images and creates the scene. A thread then repaints the
 * canvas and waits, over and over, until destroyApp clears the running flag. Any later start only
 * shows the canvas again. readTable turns a text resource into rows of ints.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads the tables, creates the renderer and the scene, shows the canvas and runs the
 * game loop.
 */
public final class GameApp extends MIDlet implements Runnable {
    public Scene scene;
    private SpriteRenderer renderer;
    /**
     * Volatile because destroyApp clears it on the lifecycle thread while run reads it on the loop
     * thread.
     */
    private volatile boolean running;

    /**
     * Masks a signed byte to 0..255, so byte -1 gives 255, which fits FrameSet's 256-entry glyph
     * map.
     */
    public static int glyphIndex(byte b) {
        return b & 0xFF;
    }

    protected void startApp() {
        // A resume only shows the canvas again.
        if (renderer == null) {
            SpriteRenderer.frameData = readTable("/frames.txt");
            SpriteRenderer.imageData = readTable("/images.txt");
            renderer = new SpriteRenderer(this);
            renderer.preloadImages();
            scene = new Scene();
            running = true;
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(renderer.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            renderer.canvas.repaintAndWait();
        }
    }

    /**
     * Reads a text resource of rows of non-negative integers, one row a line.
     */
    public static int[][] readTable(String name) {
        Vector rows = new Vector();
        Vector row = new Vector();
        try {
            InputStream in = GameApp.class.getResourceAsStream(name);
            // n stays -1 until a digit arrives, so runs of separators add no zero values. Any
            // non-digit, including '-', '\r' or a space, ends the number.
            int c, n = -1;
            do {
                c = in.read();
                if (c >= '0' && c <= '9') {
                    n = (n < 0 ? 0 : n * 10) + c - '0';
                    continue;
                }
                if (n >= 0) row.addElement(new Integer(n));
                n = -1;
                // A row closes at a newline or at end of stream (read returns -1), and only if it
                // holds values, so "3 12\n\n7" gives {{3,12},{7}}.
                if ((c == '\n' || c < 0) && row.size() > 0) {
                    int[] values = new int[row.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = ((Integer) row.elementAt(i)).intValue();
                    }
                    rows.addElement(values);
                    row.removeAllElements();
                }
            } while (c >= 0);
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
        int[][] table = new int[rows.size()][];
        rows.copyInto(table);
        return table;
    }
}
