/*
 * Opens the app's encrypted preferences file "ACCOUNT", with a master key kept in the Android
 * Keystore and created on first use. Keys are encrypted deterministically with AES256-SIV, so
 * lookups by name still work, and values use AES256-GCM. Each call builds a new instance, and
 * failures propagate to callers.
 */
package com.obvazo.lab.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecurePreferencesHelper {
    
    private static final String PREFS_FILE_NAME = "ACCOUNT";
    
    /**
     * 获取加密的SharedPreferences实例
     */
    public static SharedPreferences getEncryptedSharedPreferences(Context context) throws GeneralSecurityException, IOException {
        // 创建加密的SharedPreferences实例
        return EncryptedSharedPreferences.create(
                PREFS_FILE_NAME,
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }
}
