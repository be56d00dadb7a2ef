/*
 * A lazily created singleton: the first getInstance makes the object and later calls return it, so
 * both public lists are shared by every caller until the process ends.
 */
package ir.velbelix.examapp.data;

import ir.velbelix.examapp.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fields and grades offered at sign-up for the life of the process.
 */
public class DataCache {
    private static DataCache instance;

    public List<Category> fields = new ArrayList<>();
    public List<Category> grades = new ArrayList<>();

    private DataCache() {
    }

    public static DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }
}
