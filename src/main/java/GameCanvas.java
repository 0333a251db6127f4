/*
 * Full-screen canvas that hands painting to the shared SpriteRenderer and turns key codes into
 * game key indices. repaintAndWait raises the painting flag, asks for a repaint and polls every 20
 * ms until paint lowers the flag. keyPressed stores a mapped index. consumeKey returns that index
 * and resets it to 12 only once clearKeyOnRead is set, either by a release or by an unmapped code,
 * so a held key is reported on every read.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas {
    public boolean painting;
    /**
     * Holds the last mapped key; 12 is the no-key value.
     */
    private int mappedKey = 12;
    public boolean clearKeyOnRead;

    public GameCanvas() {
    }

    public static Graphics obtainGraphics() {
        return null;
    }

    public final void paint(Graphics g) {
        SpriteRenderer renderer = SpriteRenderer.getInstance();
        renderer.g = g;
        renderer.paintScreen();
        painting = false;
    }

    public final void repaintAndWait() {
        painting = true;
        this.repaint();
        // Blocks the calling thread until paint, which runs on the display thread, clears the
        // flag.
        while (painting) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {}
        }
    }

    public final void keyPressed(int code) {
        mappedKey = mapKeyCode(code);
    }

    // Maps soft keys, arrow keys and the keypad to game key indices; 12 means no key
    private int mapKeyCode(int code) {
        clearKeyOnRead = false;
        switch (code) {
            case -7: return 10;
            case -6: return 11;
            case -5: return 4;
            case -4: return 5;
            case -3: return 3;
            case -2: return 7;
            case -1: return 1;
            case 35: return 10;
            case 42: return 11;
            case 48: return 9;
            case 49: return 0;
            case 50: return 1;
            case 51: return 2;
            case 52: return 3;
            case 53: return 4;
            case 54: return 5;
            case 55: return 6;
            case 56: return 7;
            case 57: return 8;
            // Unmapped codes report 12 and allow the stored key to be cleared on the next read.
            default: clearKeyOnRead = true; return 12;
        }
    }

    public final void keyReleased(int code) {
        clearKeyOnRead = true;
    }

    /**
     * Pressing 5 (code 53) stores 4, and every read returns 4 while the key is held. After the
     * release, the next read still returns 4 and then resets the stored key to 12.
     */
    public final int consumeKey() {
        int key = mappedKey;
        if (clearKeyOnRead) {
            mappedKey = 12;
        }
        return key;
    }
}
