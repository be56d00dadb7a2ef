/*
 * A lazily created singleton with six public lists, one per responder type and source, which
 * callers fill and read directly; the lists start empty and live until the process ends.
 */
package ir.velbelix.examapp.data;

import ir.velbelix.examapp.model.Responder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the loaded responders by ResponderType (1, 2, 3), the app's own and the school's.
 */
public class ResponderRepository {
    private static ResponderRepository instance;

    public List<Responder> typeOneResponders = new ArrayList<>();
    public List<Responder> typeTwoResponders = new ArrayList<>();
    public List<Responder> typeThreeResponders = new ArrayList<>();
    /**
     * The school lists match the three type lists above but are kept apart from them.
     */
    public List<Responder> typeOneSchoolResponders = new ArrayList<>();
    public List<Responder> typeTwoSchoolResponders = new ArrayList<>();
    public List<Responder> typeThreeSchoolResponders = new ArrayList<>();

    private ResponderRepository() {
    }

    public static ResponderRepository getInstance() {
        if (instance == null) {
            instance = new ResponderRepository();
        }
        return instance;
    }
}
