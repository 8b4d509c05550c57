package packs;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A pack of items under a title and an image, handed to PackListActivity as the Serializable
 * extra "pack_extra".
 */
public class Pack implements Serializable {
    private final String title;
    private final String image;
    private final ArrayList<String> items;

    public Pack(String title, String image, ArrayList<String> items) {
        this.title = title;
        this.image = image;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
