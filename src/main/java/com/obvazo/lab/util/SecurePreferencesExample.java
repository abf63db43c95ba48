/*
 * Thin wrappers that read and write string and int values in the encrypted preferences file
 * supplied by SecurePreferencesHelper. Every call asks the helper for a fresh
 * EncryptedSharedPreferences instance, so no state is kept here. Writes go through an editor with
 * apply, which returns before the data reaches disk. Crypto and I/O errors are printed and
 * swallowed: writes then do nothing, and reads return the caller's default.
 */
package com.obvazo.lab.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecurePreferencesExample {
    /**
     * 使用加密SharedPreferences存储空间的示例方法
     */
    public static void saveSecureData(Context context, String key, String value) {
        try {
            SharedPreferences sharedPreferences = SecurePreferencesHelper.getEncryptedSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Passing a null value to putString removes the key from the file.
            editor.putString(key, value);
            editor.apply();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 使用加密SharedPreferences存储空间的整数版本
     */
    public static void saveSecureDataInt(Context context, String key, int value) {
        try {
            SharedPreferences sharedPreferences = SecurePreferencesHelper.getEncryptedSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 清除所有数据
     */
    public static void clearAllData(Context context) {
        try {
            SharedPreferences sharedPreferences = SecurePreferencesHelper.getEncryptedSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // clear wipes every key in the whole file, including keys written by any other code
            // that uses the same helper.
            editor.clear();
            editor.apply();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取加密存储的数据
     */
    public static String getSecureData(Context context, String key, String defaultValue) {
        try {
            SharedPreferences sharedPreferences = SecurePreferencesHelper.getEncryptedSharedPreferences(context);
            // Only the two checked exceptions are caught; a value of another type stored at this
            // key still throws ClassCastException.
            return sharedPreferences.getString(key, defaultValue);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            // 返回默认值
            return defaultValue;
        }
    }
    
    /**
     * 获取加密存储的整数数据
     */
    public static int getSecureData(Context context, String key, int defaultValue) {
        try {
            SharedPreferences sharedPreferences = SecurePreferencesHelper.getEncryptedSharedPreferences(context);
            // This overload is chosen by the type of the default, so an int default routes here
            // and reads with getInt.
            return sharedPreferences.getInt(key, defaultValue);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            // 返回默认值
            return defaultValue;
        }
    }
}
