/**
 * Follows a world point: offsetX and offsetY are the world position of the screen's top-left.
 */
public final class Camera {
    public int offsetX, offsetY;
    public int targetX, targetY;

    /**
     * Closes 1/zoom of the gap between the target and the screen centre; zoom 1 jumps there.
     */
    public void update(int zoom) {
        offsetX += (targetX - SpriteRenderer.screenWidth / 2 - offsetX) / zoom;
        offsetY += (targetY - SpriteRenderer.screenHeight / 2 - offsetY) / zoom;
    }
}
