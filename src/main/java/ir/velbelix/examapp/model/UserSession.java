/*
 * Holds the current user's profile in one shared instance and mirrors most fields to the
 * ir.velbelix.amlak.user shared preferences file. The constructor restores the profile through
 * loadFromPreferences, which falls back to logout when no user name is stored. Both loadFromJson
 * methods change memory only, so saveToPreferences must follow to persist them; markActive
 * persists just the active flag. isLoggedIn requires both a real user name and isActive.
 */
package ir.velbelix.examapp.model;

import android.content.Context;
import android.content.SharedPreferences;

import ir.velbelix.examapp.network.MyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton class that contains currently logged in user's information.
 */
public class UserSession {
    /**
     * The instance is created in the static initializer, so the first use of the class reads
     * preferences with the context returned by MyApplication.getAppContext().
     */
    private static UserSession instance = new UserSession(MyApplication.getAppContext());

    /**
     * -1 is the logged-out marker: logout restores it and isLoggedIn rejects it.
     */
    public String userName = "-1";
    public String firstName = "";
    public String lastName = "";
    public String mobile = "";
    public int basketCount = 0;
    public int addressCode = 0;
    /**
     * -1 until first set; logout sets -2, loadFromJsonWithUserName sets 0, and loadFromPreferences
     * defaults it to 0.
     */
    public int state = -1;
    public ArrayList<String> compareBasket = new ArrayList<String>();
    public String registerDate = "";
    public int confirmationCode = 0;
    public int location=0;
    public boolean isActive=false;
    /**
     * The token lives in memory only: saveToPreferences and loadFromPreferences never write or
     * read it.
     */
    public String token="";

    /**
     * a reference to the context that user session was created in.
     * it is being used to manage the storage of user credentials in shared preferences.
     */
    private Context context;

    /**
     * a getter for singleton instance.
     * @return an instance of {@link UserSession}
     */
    public static UserSession getInstance(){
        return instance;
    }

    /**
     * Singleton private constructor
     * @param context a context.
     */
    private UserSession(Context context){
        this.context = context;
        loadFromPreferences();
    }

    /**
     * subroutine to reset user information
     * @return null representing logged out user
     */
    public UserSession logout(){
        // Resets the fields in memory and then removes the stored keys with apply, which writes in
        // the background. confirmationCode is not reset, and the isFirstRun key is not removed.
        // The method always returns null.
        this.userName = "-1";
        this.firstName = "";
        this.lastName = "";
        this.mobile = "";
        this.basketCount = 0;
        this.addressCode = 0;
        this.state=-2;
        this.registerDate="";
        this.isActive=false;
        this.location=0;
        this.compareBasket = new ArrayList<String>();
        this.token = "";

        // Every method here uses this same file name, so renaming it in one place would make that
        // method miss the data the others store.
        SharedPreferences.Editor sPref = context.getSharedPreferences("ir.velbelix.amlak.user", Context.MODE_PRIVATE).edit();
        sPref.remove("UserName");sPref.remove("FirstName");sPref.remove("LastName");sPref.remove("Mobile");
        sPref.remove("BasketCount");sPref.remove("AddressCode");sPref.remove("State");sPref.remove("SubscriptionEnable");
        sPref.remove("registerDate");sPref.remove("CompareBasket");
        sPref.remove("IsActive");sPref.remove("location");
        sPref.apply();
        return null;
    }

    /**
     * loads user credentials from the specified json object
     * @param userInfo json object containing user credentials
     * @param token the session token to store
     */
    public void loadFromJson(JSONObject userInfo, String token){
        // Fields are assigned in order, so a missing key leaves earlier fields overwritten and
        // later ones, including token, unchanged. Nothing here saves to preferences or sets
        // isActive.
        try{
            this.userName = userInfo.getString("UserName");
            this.firstName = userInfo.getString("FirstName");
            this.lastName = userInfo.getString("LastName");
            this.mobile = userInfo.getString("Mobile");
            this.state = userInfo.getInt("State");
            this.addressCode = 0;
            this.location=userInfo.getInt("Location");
            this.token=token;
            this.compareBasket = new ArrayList<>();
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the given username for both userName and mobile and sets state to 0 instead of reading
     * them from JSON. Like loadFromJson, it changes memory only and leaves isActive as it was.
     */
    public void loadFromJsonWithUserName(JSONObject userInfo, String token,String username){
        try{
            this.userName = username;
            this.firstName = userInfo.getString("FirstName");
            this.lastName = userInfo.getString("LastName");
            this.mobile = username;
            this.state = 0;
            this.addressCode = 0;
            this.location=userInfo.getInt("Location");
            this.token=token;
            this.compareBasket = new ArrayList<>();
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
    /* checks user login state*/
    public boolean isLoggedIn(){
        // A user restored from preferences counts as logged in only if IsActive was saved as true.
        // For example, a stored name with IsActive false gives false, and so does a userName of
        // -1.
        return (!"".equals(this.userName) && !"-1".equals(this.userName) && isActive==true);
    }

    public void markFirstRunDone() {
        SharedPreferences.Editor sPref = context.getSharedPreferences("ir.velbelix.amlak.user", Context.MODE_PRIVATE).edit();
        // Writes true under isFirstRun; no method in this class reads that key back.
        sPref.putBoolean("isFirstRun", true);
        sPref.apply();
    }

    /**
     * Restoring hinges on UserSession: without it the session is reset through logout, which also
     * clears the stored keys. Other missing keys fall back to empty strings, 0 or false.
     * compareBasket is replaced only when a stored set exists.
     */
    public void loadFromPreferences(){
        SharedPreferences prefs = context.getSharedPreferences("ir.velbelix.amlak.user", Context.MODE_PRIVATE);
        String userName = prefs.getString("UserName", null);
        if (userName == null){
            logout();
            return;
        }
        this.userName = userName;
        this.firstName = prefs.getString("FirstName", "");
        this.lastName = prefs.getString("LastName", "");
        this.mobile = prefs.getString("Mobile", "");
        this.basketCount = prefs.getInt("BasketCount",0);
        this.addressCode = prefs.getInt("AddressCode", 0);
        this.state = prefs.getInt("State", 0);
        this.registerDate=prefs.getString("registerDate","");
        this.isActive=prefs.getBoolean("IsActive",false);
        this.location=prefs.getInt("location",0);
        if (prefs.contains("CompareBasket")){
            Set<String> basket = prefs.getStringSet("CompareBasket", null);
            if (basket != null){
                // The basket is rebuilt from a set, so its order is not preserved and duplicates
                // were already merged when it was saved.
                this.compareBasket = new ArrayList<String>(basket);
            }
        }
    }
    /**
     * Sets the flag in memory and persists only IsActive, leaving every other stored key as it
     * was.
     */
    public void markActive(){
        SharedPreferences.Editor sPref = context.getSharedPreferences("ir.velbelix.amlak.user", Context.MODE_PRIVATE).edit();
        this.isActive=true;
        sPref.putBoolean("IsActive",this.isActive);
        sPref.apply();
    }
    /**
     * Writes every persisted field in one batch with apply; token and confirmationCode are not
     * stored.
     */
    public void saveToPreferences(){
        SharedPreferences.Editor sPref = context.getSharedPreferences("ir.velbelix.amlak.user", Context.MODE_PRIVATE).edit();
        sPref.putString("UserName", this.userName);
        sPref.putString("FirstName", this.firstName);
        sPref.putString("LastName", this.lastName);
        sPref.putString("Mobile", this.mobile);
        sPref.putInt("BasketCount", this.basketCount);
        sPref.putInt("AddressCode", this.addressCode);
        sPref.putInt("State", this.state);
        sPref.putString("registerDate",this.registerDate);
        sPref.putBoolean("IsActive",this.isActive);
        sPref.putInt("location",this.location);
        // The basket is stored as a HashSet, so duplicate entries collapse to one and the list
        // order is lost on reload.
        sPref.putStringSet("CompareBasket", new HashSet<String>(compareBasket));
        sPref.apply();
    }
}
