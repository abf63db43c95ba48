/*
 * Provides symmetric string cipher helpers over javax.crypto: AES encryption in ECB mode, AES-CBC
 * decryption whose IV is itself DES-decrypted, and DES encryption and decryption. All four
 * exchange ciphertext as Base64 text. Key strings are fitted to the cipher's length by
 * afterCutAndappend, which truncates or right-pads them with "0" before UTF-8 encoding. The Base64
 * steps run only on API 26 and above, through java.util.Base64. main runs a console demo.
 */
package com.obvazo.lab.util;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final String AES_CBC_PKCS7 = "AES/CBC/PKCS5Padding";
    private static final String AES_ECB_PKCS7 = "AES/ECB/PKCS5Padding";
    private static final String DES_ECB_PKCS7 = "DES/ECB/PKCS5Padding";
    /**
     * encrypted() uses only the first 8 characters of PK as its DES key, and main passes PK to
     * decrypted() so that the same 8 characters are used to decrypt.
     */
    public static String PK = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo8jKuU2/N4zvyDVdvlLwUoPTW672DtbGV7Tvek1dlmaaxV4IiA2ZNIfpXfzD3ERzN9/MQii80YkmOkpDlAAPIAOHikMhhfbMqsy13tL/z9pQO5Icu6X2VfdHUdKDEOUTnD/lA0tRwu80dw/+VOkvzg7I3qDcT6gsRs9J92SN+KydMeulqk/AjZomP9/ISgz2i8gLi62jCswbCsvqg9kx7FMq4p/fHTqCXvDPt6ebEQbFh0FP2TmD/f7XISUeplD45u19yheYfPt1UvjePKZrbuHWTmB7YfNSdBv9rCREllxc/nQ6o4LB2alW7ZoGWc3PjlH1MwpTe0Q3Iopi6nT20QIDAQAB";


    /**
     * AES加密
     * @param plainText 明文
     * @param key 密钥
     */
    public static String aesEncrypt(String plainText, String key) throws Exception {
        // 密钥长度必须为16/24/32字节（128/192/256位）
        if (key == null || key.isEmpty()){
            throw new IllegalArgumentException("AES密钥不能为空");
        }
        // The key is cut or padded to 32 characters; for example, the 12-character "YOUR_AES_KEY"
        // gets twenty "0"s appended. With an ASCII key this yields 32 bytes, which is an AES-256
        // key.
        String plainKey = afterCutAndappend(key, "0", 32);
        byte[] keyBytes = plainKey.getBytes(StandardCharsets.UTF_8);

        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

        // ECB takes no IV, so init needs only the key.
        Cipher cipher = Cipher.getInstance(AES_ECB_PKCS7);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Below API 26 the method returns null instead of a Base64 string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return Base64.getEncoder().encodeToString(encryptedBytes);
        }
        return null;
    }

    /**
     * keyStr plays two roles: padded to 32 characters it is the AES key, and fitted to 8
     * characters it is the DES key that recovers the IV from vectorStr. doFinal throws if the key,
     * IV or padding do not match the ciphertext.
     */
    public static String decryptedAes(String text, String keyStr, String vectorStr) throws Exception {
        // 1. 处理密钥（必须与加密密钥完全一致，否则无法解密）
        String plainKey = afterCutAndappend(keyStr, "0", 32); // 32字节=256位，对应AES-256
        byte[] keyBytes = plainKey.getBytes(StandardCharsets.UTF_8);

        // 2. 用keyStr对vectorStr进行DES解密，得到原始向量
        String decryptedVector = decrypted(vectorStr, keyStr);
        // 补足到16字节，生成IV
        byte[] ivBytes = afterCutAndappend(decryptedVector, "0", 16).getBytes(StandardCharsets.UTF_8);

        // 3. 初始化解密参数（AES-CBC模式）
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

        // 4. 执行解密
        Cipher cipher = Cipher.getInstance(AES_CBC_PKCS7);
        cipher.init(Cipher.DECRYPT_MODE, secretKey,new IvParameterSpec(ivBytes));

        byte[] encryptedBytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 对加密文本text进行Base64解码，得到密文字节
            encryptedBytes = java.util.Base64.getDecoder().decode(text);
        } else {
            encryptedBytes = null;
        }

        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

        // 5. 转换为UTF-8字符串
        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }

    /**
     * DES加密
     * @param plainText 明文
     */
    public static String encrypted(String plainText) throws Exception {
        // The DES key always comes from PK rather than a parameter, so this output can be reversed
        // only by calling decrypted with PK, or with any key sharing its first 8 characters.
        String plainKey = CryptoUtils.afterCutAndappend(CryptoUtils.PK, "0", 8);
        byte[] keyBytes = plainKey.getBytes(StandardCharsets.UTF_8);

        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");

        // 初始化加密器
        Cipher cipher = Cipher.getInstance(DES_ECB_PKCS7);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        // 执行加密
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        // 转换为Base64字符串
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return Base64.getEncoder().encodeToString(encryptedBytes);
        }
        return null;
    }

    /**
     * DES解密
     * @param cipherText 密文（Base64编码）
     */
    public static String decrypted(String cipherText, String key) throws Exception {
        // key is fitted to 8 characters, the DES key length; passing PK reproduces the key that
        // encrypted() uses.
        String plainKey = CryptoUtils.afterCutAndappend(key, "0", 8);
        byte[] keyBytes = plainKey.getBytes(StandardCharsets.UTF_8);

        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");

        // 初始化解密器
        Cipher cipher = Cipher.getInstance(DES_ECB_PKCS7);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        // 执行解密: Base64解码密文，然后解密
        byte[] encryptedBytes = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            encryptedBytes = Base64.getDecoder().decode(cipherText);
        }


        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }

    /**
     * Truncates str to length characters, or appends padding until it is at least length long. For
     * example, ("abc","0",8) gives "abc00000" and ("abcdefghij","0",8) gives "abcdefgh"; a string
     * of exactly length is returned unchanged.
     */
    public static String afterCutAndappend(String str, String padding, int length){
        if (str.length() > length){
            return str.substring(0, length);
        } else {
            StringBuilder builder = new StringBuilder(str);
            while (builder.length() < length){
                builder.append(padding);
            }
            return builder.toString();
        }

    }
    /**
     * When str is longer than length, returns the window that starts at startIndex; if that window
     * runs past the end, it returns the shorter tail without padding. For example, with
     * "abcdefghij" and length 6, startIndex 2 gives "cdefgh" and startIndex 6 gives "ghij".
     * Shorter strings are padded as in afterCutAndappend, and startIndex is ignored.
     */
    public static String afterCutAndappend2(String str, String padding, int startIndex, int length){
        if (str.length() > length){
            return str.length() >= (length + startIndex) ? str.substring(startIndex, length + startIndex) : str.substring(startIndex);
        } else {
            StringBuilder builder = new StringBuilder(str);
            while (builder.length() < length){
                builder.append(padding);
            }
            return builder.toString();
        }

    }

    /**
     * Encrypts a sample with AES, then round-trips another through DES with PK, printing each
     * result or the stack trace of any failure.
     */
    public static void main(String[] args) {
        try {
            String aesPlainText = "hello world";
            String aesKey = "YOUR_AES_KEY"; // 密钥

            // AES加密演示
            String aesEncryptedText = aesEncrypt(aesPlainText, aesKey);
            System.out.println("AES加密结果: " + aesEncryptedText);


            String desPlainText = "hello world";

            // DES加密演示
            String desEncryptedText = encrypted(desPlainText);
            System.out.println("DES加密结果: " + desEncryptedText);

            // DES解密演示
            String desDecryptedText = decrypted(desEncryptedText,PK);
            System.out.println("DES解密结果: " + desDecryptedText);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
