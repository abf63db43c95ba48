// Stand-in for the Android Keystore (the device's "AndroidKeyStore" security provider), which
// Robolectric does not have. It is an in-memory java.security.Provider named "AndroidKeyStore" with
// a KeyStore of type "AndroidKeyStore" and an "AES" KeyGenerator that takes a KeyGenParameterSpec,
// enough for androidx.security MasterKeys/MasterKey and Tink's AndroidKeystoreKmsClient (hence
// EncryptedSharedPreferences). Keys are plain javax.crypto SecretKeySpec objects held for the life
// of the JVM, so they work with any JCE Cipher ("AES/GCM/NoPadding"). Runs and tests call install()
// before the app starts.
package com.obvazo.lab.stubkeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreStub extends Provider {

    /** Provider name and KeyStore type, as the device names them. */
    public static final String NAME = "AndroidKeyStore";

    /** The device keystore is one per device: here one per JVM, shared by every KeyStore object. */
    private static final Map<String, Entry> KEYS = new ConcurrentHashMap<>();

    private static final class Entry {
        final SecretKey key;
        final Date created = new Date();

        Entry(SecretKey key) {
            this.key = key;
        }
    }

    @SuppressWarnings("deprecation")
    private AndroidKeyStoreStub() {
        super(NAME, 1.0, "In-memory stand-in for the Android Keystore");
        put("KeyStore." + NAME, KeyStoreImpl.class.getName());
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
    }

    /**
     * Registers the provider (at the end of the list, so that it never serves ciphers or other
     * key store types). Calling it again does nothing.
     */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreStub());
        }
    }

    /** KeyStore "AndroidKeyStore": secret keys by alias, no password, no file. */
    public static final class KeyStoreImpl extends KeyStoreSpi {

        public KeyStoreImpl() {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Nothing to read: the keys live in memory.
        }

        @Override
        public void engineLoad(java.security.KeyStore.LoadStoreParameter param) {
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore cannot be written to a stream");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = KEYS.get(alias);
            return entry == null ? null : entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = KEYS.get(alias);
            return entry == null ? null : new Date(entry.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("only secret keys are kept: " + key);
            }
            SecretKey secret = (SecretKey) key;
            byte[] encoded = secret.getEncoded();
            if (encoded == null) {
                throw new KeyStoreException("key has no encoded form");
            }
            KEYS.put(alias, new Entry(new SecretKeySpec(encoded, secret.getAlgorithm())));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("encoded key entries are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert)
                throws KeyStoreException {
            throw new KeyStoreException("certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }

    /**
     * KeyGenerator "AES" of this provider: init takes android.security.keystore.KeyGenParameterSpec;
     * generateKey makes a random AES key of the spec's size (128 bits when unset) and keeps it under
     * the spec's alias, replacing any key there.
     */
    public static final class AesKeyGenerator extends KeyGeneratorSpi {

        private static final String SPEC_CLASS = "android.security.keystore.KeyGenParameterSpec";

        private String alias;
        private int keySizeBits;
        private SecureRandom random;

        public AesKeyGenerator() {
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new InvalidParameterException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new InvalidParameterException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            // The spec is read by name: Robolectric may load android classes in more than one
            // class loader while this provider stays registered JVM-wide.
            if (params == null || !SPEC_CLASS.equals(params.getClass().getName())) {
                throw new InvalidAlgorithmParameterException(
                        "AndroidKeyStore needs a KeyGenParameterSpec, got " + params);
            }
            String specAlias;
            int specSize;
            try {
                Method getAlias = params.getClass().getMethod("getKeystoreAlias");
                Method getSize = params.getClass().getMethod("getKeySize");
                specAlias = (String) getAlias.invoke(params);
                specSize = (Integer) getSize.invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException("unreadable KeyGenParameterSpec", e);
            }
            if (specSize == -1) {
                specSize = 128;
            }
            if (specSize != 128 && specSize != 192 && specSize != 256) {
                throw new InvalidAlgorithmParameterException("unsupported AES key size: " + specSize);
            }
            if (specAlias == null || specAlias.isEmpty()) {
                throw new InvalidAlgorithmParameterException("empty keystore alias");
            }
            this.alias = specAlias;
            this.keySizeBits = specSize;
            this.random = random != null ? random : new SecureRandom();
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("KeyGenerator not initialized");
            }
            byte[] bytes = new byte[keySizeBits / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, new Entry(key));
            return key;
        }
    }
}
