/*
 * A process-wide singleton of public lists that other code fills and reads, plus three labels that
 * setTitle shifts like a window over the last three titles.
 */
package ir.velbelix.examapp.repository;

import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.model.CategoryMedia;
import ir.velbelix.examapp.model.CategoryPackage;
import ir.velbelix.examapp.model.Group;
import ir.velbelix.examapp.model.Media;
import ir.velbelix.examapp.model.MediaPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's field, grades, courses, phases, media, purchased media and packages as loaded
 * from the server, and the titles of the last three levels the user opened (grade, phase, course),
 * which go into the payment title.
 */
public class MediaRepository {
    private static MediaRepository instance;

    public Category field = new Category();
    public List<Group> grades = new ArrayList<>();
    public List<Category> courses = new ArrayList<>();
    public List<Category> phases = new ArrayList<>();
    public List<Media> medias = new ArrayList<>();
    public List<CategoryMedia> userMediaAccesses = new ArrayList<>();
    public List<CategoryPackage> packages = new ArrayList<>();
    public List<MediaPackage> mediaPackages = new ArrayList<>();

    public String groupLabel = "";
    public String itemLabel = "";
    public String extraLabel = "";

    private MediaRepository() {
    }

    /**
     * Creates the instance on first use through initialize, so every caller shares the same lists.
     */
    public static MediaRepository getInstance() {
        initialize();
        return instance;
    }

    public static void initialize() {
        // Creates only when absent, so calling it again keeps the loaded data.
        if (instance == null) {
            instance = new MediaRepository();
        }
    }

    // The newest title goes last; the older ones move one label up.
    public void setTitle(String title) {
        // From three empty labels, setTitle("A"), ("B"), ("C") leave "A", "B", "C"; a fourth call
        // with "D" drops "A" and leaves "B", "C", "D". A null title is stored as an empty label.
        groupLabel = itemLabel;
        itemLabel = extraLabel;
        extraLabel = title == null ? "" : title;
    }
}
