/*
 * Static helpers over one private SharedPreferences file that store, read and remove single
 * values, plus a per-install UUID kept in that file. Writes use apply, so the in-memory copy
 * updates at once and the disk write happens in the background. Reads return the given default
 * when the key is missing or reading throws.
 */
package agency.ratin.ratinads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PrefsUtils {
    public static final String UUID = "UUID";
    private static Gson gson = new Gson();

    public static void saveToPrefs(Context context, String key, String data){
        SharedPreferences sharedPreferences = context.getSharedPreferences("prc", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putString(key, data);
        preferencesEditor.apply();
    }

    public static void saveToPrefs(Context context, String key, boolean data){
        SharedPreferences sharedPreferences = context.getSharedPreferences("prc", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putBoolean(key, data);
        preferencesEditor.apply();
    }

    public static void saveToPrefs(Context context, String key, Long data){
        SharedPreferences sharedPreferences = context.getSharedPreferences("prc", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putLong(key, data);
        preferencesEditor.apply();
    }

    public static String getFromPrefs(Context context, String key, String defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences("prc", Context.MODE_PRIVATE);
        String res = defaultValue;
        try{
            // SharedPreferences throws ClassCastException if the key holds a value of another
            // type; the catch then returns defaultValue.
            res = sharedPreferences.getString(key, defaultValue);
        }catch (Exception error){
            error.printStackTrace();
        }
        return res;
    }

    public static boolean getFromPrefs(Context context, String key, boolean defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences("prc", Context.MODE_PRIVATE);
        boolean res = defaultValue;
        try{
            res = sharedPreferences.getBoolean(key, defaultValue);
        }catch (Exception error){
            error.printStackTrace();
        }
        return res;
    }

    public static void removeFromPrefs(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences("prc", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.remove(key);
        preferencesEditor.apply();
    }

    /**
     * Returns the stored UUID, or creates and saves a random one when none or an empty value is
     * stored; synchronized so two threads calling at once on first use cannot each create and save
     * a different id.
     */
    public static synchronized String generateUUID(Context context){
        String res = "";
        if(getFromPrefs(context, UUID, "").equals("")){
            res = java.util.UUID.randomUUID().toString();
            // apply updates memory before returning, so the next call reads this value even before
            // it reaches disk.
            saveToPrefs(context, UUID, res);
        }else{
            res = getFromPrefs(context, UUID, "");
        }
        return res;
    }

}
