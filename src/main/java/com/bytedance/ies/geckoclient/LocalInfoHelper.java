/*
 * Stores each channel's version, dir and zip as one JSON string in shared preferences. The key
 * combines the root folder and the channel, so clients with different roots keep separate entries.
 * getGeckoPackageInfo reads the entries back into the packages and sets their stored flag. insert
 * and update write the entries, and updateStatus keeps the update step under its own key.
 */
package com.bytedance.ies.geckoclient;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps each channel's installed version, folder and archive name, per root folder, in shared preferences.
 */
class LocalInfoHelper {
    private final SharedPreferences mPrefs;
    private final String mRootDir;

    LocalInfoHelper(Context context, String deviceId, String rootDir) {
        this.mPrefs = context.getSharedPreferences("gecko_local_info", Context.MODE_PRIVATE);
        this.mRootDir = rootDir;
    }

    private String key(GeckoPackage geckoPackage) {
        // The key is the root and the channel joined by "|"; root "g" and channel "home" give
        // "g|home".
        return mRootDir + "|" + geckoPackage.getChannel();
    }

    /** Fills each package of the map with what is stored for it. */
    void getGeckoPackageInfo(Map<String, GeckoPackage> packages) {
        for (GeckoPackage geckoPackage : packages.values()) {
            String stored = mPrefs.getString(key(geckoPackage), null);
            if (stored == null) {
                // When nothing is stored, the package keeps its defaults and isLocalInfoStored
                // stays false.
                continue;
            }
            try {
                JSONObject json = new JSONObject(stored);
                // optInt gives 0 for a missing version. org.json drops a key that is put with a
                // null value, so a null dir or zip written by save() is read back as the null
                // fallback.
                geckoPackage.setVersion(json.optInt("version"));
                geckoPackage.setDir(json.optString("dir", null));
                geckoPackage.setZipName(json.optString("zip", null));
                geckoPackage.setLocalInfoStored(true);
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so a corrupt entry leaves the
                // package unchanged and unflagged.
                GLog.e("bad local info of " + geckoPackage.getChannel());
            }
        }
    }

    void insertGeckoPackage(GeckoPackage geckoPackage) {
        save(geckoPackage);
        geckoPackage.setLocalInfoStored(true);
    }

    void updateGeckoInfo(GeckoPackage geckoPackage) {
        save(geckoPackage);
    }

    /** Records the step an update reached, so a half-done update can be told apart. */
    void updateStatus(int status, GeckoPackage geckoPackage) {
        // The "|status" suffix keeps the step under a key that save() never overwrites.
        mPrefs.edit().putInt(key(geckoPackage) + "|status", status).apply();
    }

    private void save(GeckoPackage geckoPackage) {
        try {
            JSONObject json = new JSONObject();
            json.put("version", geckoPackage.getVersion());
            json.put("dir", geckoPackage.getDir());
            json.put("zip", geckoPackage.getZipName());
            // apply() updates the in-memory preferences at once and writes to disk later, so a
            // read right after sees the new value.
            mPrefs.edit().putString(key(geckoPackage), json.toString()).apply();
        } catch (JSONException e) {
            GLog.e("can't save local info of " + geckoPackage.getChannel());
        }
    }
}
