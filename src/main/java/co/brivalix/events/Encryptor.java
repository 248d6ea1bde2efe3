package co.brivalix.events;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hybrid encryption: a random AES key encrypts the payload, and that AES key is itself encrypted
 * with the caller's RSA public key. All state is static and shared by every caller.
 */
public class Encryptor
{   
    private static final String RSA_ALGORITHM="RSA";
    private static final String RSA_TRANSFORMATION="RSA/ECB/PKCS1Padding";
    private static final String AES_ALGORITHM="AES";
    private static final int AES_KEY_SIZE=128;
    
    private static Cipher cipher;
    private static byte[] wrappedKey;
	private static byte[] publicKeyBytes;    
    private static boolean initialized = false;

    /**
     * Creates a new AES key and its RSA-wrapped form for an X.509-encoded public key. A null or
     * empty key, or any failure, leaves the encryptor uninitialized.
     */
    private static void initKeys(byte[] pubKeyBytes)
    {

        if(pubKeyBytes == null || pubKeyBytes.length == 0) {
            initialized = false;
            return;
        }

        // Reuses the current AES key only when given the same array object again, because arrays
        // compare by identity.
        if(initialized && pubKeyBytes.equals(publicKeyBytes))
            return;

        try {
            KeyGenerator gen = KeyGenerator.getInstance(AES_ALGORITHM);
            // A 128-bit key gives a 16-byte plaintext for the RSA wrap.
            gen.init(AES_KEY_SIZE);

            //generate the secret key
            SecretKey aesKey = gen.generateKey();

            //generate the session key spec from the key bytes
            SecretKeySpec sks = new SecretKeySpec(aesKey.getEncoded(), AES_ALGORITHM);

            //get an Aes Cipher
            cipher = Cipher.getInstance(AES_ALGORITHM);

            //prime the Cipher to encrypt content
            cipher.init(Cipher.ENCRYPT_MODE, sks);

            //set up an RSA cipher
            Cipher rsaCipher = Cipher.getInstance(RSA_TRANSFORMATION);
            publicKeyBytes = pubKeyBytes;

            //get the publickey spec
            X509EncodedKeySpec pubKs = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory kf = KeyFactory.getInstance(RSA_ALGORITHM);

            PublicKey pubKey = kf.generatePublic(pubKs);
            rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey);

            byte[] keyBytes = aesKey.getEncoded();

            //wrap the aes key with the RSA cipher, and store it in a byte array
            //for later storage in the encoded file
            wrappedKey = rsaCipher.doFinal(keyBytes);

            initialized = true;
        }
        catch(Exception e) {
            BrivalixSDK.HandleError(new SDKException("Error initializing encyption", e));
            initialized = false;
        }
    }


    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Compression runs before encryption. On success the output is a 4-byte big-endian wrapped-key
     * length, the wrapped key, then the AES ciphertext. Returns null only if compression fails. If
     * key setup or encryption fails, the (possibly compressed) input comes back unencrypted.
     */
    public static byte[] encrypt(byte[] json, boolean useCompression, byte[] publicKey){
        if(useCompression) {
            //wrap the data in a zip stream
            try {
                ByteArrayOutputStream oStr = new ByteArrayOutputStream();
                GZIPOutputStream outStr = new GZIPOutputStream(oStr);
                outStr.write(json);
                outStr.flush();
                outStr.close();

                // close() writes the gzip trailer, so the bytes must be read after it.
                json = oStr.toByteArray();
            }
            catch(IOException ex) {
                ex.printStackTrace();
                return null;
            }

        }

        initKeys(publicKey);

        if(initialized) {

            try {

                //encrypt the data
                byte[] encryptedBytes = cipher.doFinal(json);

                //wrap up the RSA encrypted key and the AES encrypted data
                ByteArrayOutputStream oStr = new ByteArrayOutputStream();
                DataOutputStream outStr = new DataOutputStream(oStr);

                //store the length of the wrapped AES key in the data stream
                outStr.writeInt(wrappedKey.length);

                //write the RSA encyrpted key to the data stream
                outStr.write(wrappedKey);

                //write the encrypted data to the data stream
                outStr.write(encryptedBytes);

                return oStr.toByteArray();

            }
            catch(Exception e) {
                BrivalixSDK.HandleError(new SDKException("Error encrypting data", e));
                // Falls through to return the unencrypted data.
                initialized = false;
            }
        }
        else {
            initialized = false;
        }

        // without encryption the (possibly compressed) data is returned as is
        return json;
    }

}
