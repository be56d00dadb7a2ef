/*
 * Keeps the subscription's duration and remaining amount in one shared instance, along with tariff
 * and advantage lists.
 */
package ir.velbelix.examapp.model;

import android.content.Context;

import ir.velbelix.examapp.network.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionManager {
    /**
     * Created when the class loads, so MyApplication's context must already be available at that
     * point.
     */
    private static SubscriptionManager instance = new SubscriptionManager(MyApplication.getAppContext());
    public int duration = 0;
    public int remain = 0;
    public ArrayList<Tariff> tariffs = new ArrayList<>();
    public ArrayList<TariffAdvantage> advantages = new ArrayList<>();
    public SubscriptionManager(Context context){

    }
    public static SubscriptionManager getInstance() {
        return instance;
    }
    /**
     * Clears only the two numbers; tariffs and advantages keep their entries.
     */
    public void reset(){
        duration = 0;
        remain = 0;
    }

    /**
     * duration is set first, so a missing ExpireDate, IsExpired or Remain leaves duration updated
     * but remain unchanged.
     */
    public void parseJson(JSONObject jSONObj){
        try {
            duration = jSONObj.getInt("Duration");
            String expireDate = jSONObj.getString("ExpireDate");
            boolean isExpired = jSONObj.getBoolean("IsExpired");
            remain = jSONObj.getInt("Remain");
        } catch (JSONException e) {
        }
    }
}
