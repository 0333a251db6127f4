/*
 * Builds the resource name from group and id, so group 1, id 0 gives /1/0.png, and rethrows a load
 * failure unchecked.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the PNG resource /group/id.png.
 */
public final class ImageLoader {
    public static Image load(int group, int id) {
        String name = "/" + group + "/" + id + ".png";
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
    }
}
