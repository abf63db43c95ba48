/*
 * Keeps one skipped version string in the private "update_pref" preferences; setting a new one
 * replaces the old. UpdateManager compares the stored value with the server version before it
 * prompts.
 */
package com.obvazo.lab.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateSkipManager {
    private static final String PREF_NAME = "update_pref";
    private static final String KEY_SKIP_VERSION = "skip_version";
    private SharedPreferences sharedPreferences;

    public UpdateSkipManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 设置跳过的版本
     */
    public void setSkipVersion(String version) {
        sharedPreferences.edit()
                .putString(KEY_SKIP_VERSION, version)
                .apply();
    }

    /**
     * 获取跳过的版本
     */
    public String getSkipVersion() {
        // Returns an empty string when nothing has been skipped or after clearSkipVersion.
        return sharedPreferences.getString(KEY_SKIP_VERSION, "");
    }

    /**
     * 清除跳过的版本记录
     */
    public void clearSkipVersion() {
        sharedPreferences.edit()
                .remove(KEY_SKIP_VERSION)
                .apply();
    }
}
