/**
 * One sprite in the world: arrows and keypad 2/4/6/8 move it (left mirrors it, right unmirrors
 * it), the camera follows it, and a label shows its world position.
 */
public final class Scene {
    private int x, y, flips;

    public void paint(SpriteRenderer r) {
        int key = r.getLastKey();
        if (key == 3) {
            x -= 2;
            flips = 1;
        } else if (key == 5) {
            x += 2;
            flips = 0;
        } else if (key == 1) {
            y -= 2;
        } else if (key == 7) {
            y += 2;
        }
        r.camera.targetX = x + SpriteRenderer.getFrameWidth(0) / 2;
        r.camera.targetY = y + SpriteRenderer.frameData[0][4] / 2;
        r.updateCamera(4);
        r.clearScreen(0x203040);
        r.drawFrameInWorld(0, x, y, flips);
        r.drawText(0, (x + " " + y).getBytes(), 4, 4);
    }
}
