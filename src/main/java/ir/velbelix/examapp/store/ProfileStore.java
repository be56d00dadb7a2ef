/*
 * A lazily created singleton whose public fields are shared by every screen that reads or edits
 * the profile.
 */
package ir.velbelix.examapp.store;

/**
 * The logged-in user's full profile, filled by ProfileActivity and edited by EditInfo.
 */
public class ProfileStore {
    private static ProfileStore instance;

    /**
     * All strings start null and the ints 0 until the profile is loaded.
     */
    public String userName, firstName, lastName, mobile, introMobile, fatherName, schoolName, parentNo,
            momJob, dadJob, examTitle, fieldTitle;
    public int examType, fieldType;

    private ProfileStore() {
    }

    public static ProfileStore getInstance() {
        if (instance == null) {
            instance = new ProfileStore();
        }
        return instance;
    }
}
