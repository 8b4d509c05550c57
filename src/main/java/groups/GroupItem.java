package groups;

import java.util.ArrayList;

/** One group of the grouping screen: its fields and its apps (empty when the group has none). */
public class GroupItem {
    private final String id;
    private final String name;
    private final String description;
    private final String imageUrl;
    private final ArrayList<AppItem> apps;

    public GroupItem(String id, String name, String description, String imageUrl, ArrayList<AppItem> apps) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.apps = apps;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<AppItem> getApps() {
        return apps;
    }
}
