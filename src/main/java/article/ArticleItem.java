/*
 * Immutable value for one article row. All six fields are set once in the constructor and only
 * read back through getters, for example by ArticleAdapter and OtherCategoriesAdapter.
 */
package article;

/** One row of the article lists: author, title, id, image, description and whether it is unlocked. */
public class ArticleItem {
    private final String author;
    private final String title;
    private final int id;
    private final String imageUrl;
    private final String description;
    /**
     * When true, ArticleAdapter hides the lock mark on this article's row.
     */
    private final boolean isPurchased;

    public ArticleItem(String author, String title, int id, String imageUrl, String description, boolean isPurchased) {
        this.author = author;
        this.title = title;
        this.id = id;
        this.imageUrl = imageUrl;
        this.description = description;
        this.isPurchased = isPurchased;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPurchased() {
        return isPurchased;
    }
}
