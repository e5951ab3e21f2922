/*
 * Keeps a map from host name to the origin value that proxied responses get as
 * Access-Control-Allow-Origin, loaded once through a lazily created singleton. On construction it
 * derives an AES key and IV from shared preferences, then either parses the bundled CORS.manifest
 * asset and stores it encrypted, or decrypts and parses the stored policy file. updatePolicy swaps
 * in a new map and saves the new bytes through a temp file renamed over the policy file. getOrigin
 * looks up a URL's host in that map.
 */
package com.dalvavan.microserver.modules.canaria;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Base64;

import com.dalvavan.microserver.MicroServer;
import com.dalvavan.microserver.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParserException;

public final class CORSPolicy {
  /**
   * Host name to origin string; each parse replaces the whole map, so entries are never merged.
   */
  private Map<String, String> origins = new HashMap<String, String>();

  /**
   * Set once by initialize; non-null is what isInitialized checks.
   */
  private Context context;
  
  /**
   * Picks both the key derivation and the file names: 0 uses fixed strings and the hex-named
   * files, 1 uses hashed random strings and the CORS.manifest names.
   */
  private int version = 0;
  /**
   * 32 bytes for AES-256; in version 1 the SHA-256 digest fills it exactly.
   */
  private byte[] key = new byte[32];
  /**
   * One AES block, 16 bytes, as CBC requires; version 1 keeps the first 16 bytes of a SHA-256
   * digest.
   */
  private byte[] iv = new byte[16];

  /**
   * Stored preferences win; otherwise an existing version 0 policy file selects version 0 with
   * fixed strings, and if there is none, version 1 with fresh random strings. The choice is
   * written back, so later starts derive the same key and can decrypt the saved file.
   */
  private void initKeys() {
      SharedPreferences prefs = context.getSharedPreferences("CORS.conf", Context.MODE_PRIVATE);
      String key;
      String iv;
      if (prefs.contains("version")) {
          this.version = prefs.getInt("version", -1);
          key = prefs.getString("key", null);
          iv = prefs.getString("iv", null);
      } else {
        // A version 0 policy file exists without preferences, so the fixed version 0 strings are
        // kept and that file can still be decrypted.
        if (context.getFileStreamPath("3A9C96D1FBFAFA6D455CC88BCD1FC4A8").exists()) {
            this.version = 0;
            key = "REPLACE_WITH_LEGACY_CORS_KEY_32B";
            iv = "0123456789abcdef";
        } else {
            this.version = 1;
            SecureRandom rand = new SecureRandom();
            // 128 random bytes encode to a 172-character Base64 string; only its SHA-256 is used
            // later.
            byte[] raw = new byte[128];
            rand.nextBytes(raw);
            key = Base64.encodeToString(raw, Base64.NO_WRAP);
            rand.nextBytes(raw);
            iv = Base64.encodeToString(raw, Base64.NO_WRAP);;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", version);
        editor.putString("key", key);
        editor.putString("iv", iv);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
      }
      // Version 0 uses the string bytes directly, so their lengths must already be valid AES key
      // and IV sizes.
      if (version == 0) {
          this.key = key.getBytes();
          this.iv = iv.getBytes();
      } else if (version == 1) {
          MessageDigest sha;
          byte[] digest;
          try {
             sha = MessageDigest.getInstance("SHA-256");
          } catch (NoSuchAlgorithmException e) {
              MicroServer.Logger.a("CORSPolicy", e);
              sha = null;
          }
          sha.update(key.getBytes());
          digest = sha.digest();
          this.key = Arrays.copyOf(digest, this.key.length);
          sha.reset();
          sha.update(iv.getBytes());
          digest = sha.digest();
          this.iv = Arrays.copyOf(digest, this.iv.length);
      }
  }
  
  /**
   * Only InstanceHolder calls this, so the first getInstance call takes the context from
   * MicroServer, and MicroServer must have one by then.
   */
  private CORSPolicy() {
    initialize(MicroServer.getInstance().getContext());
  }

  /**
   * Keys are derived before either branch because both saving the asset copy and reading the
   * stored file go through the cipher.
   */
  private void initialize(Context context) {
    MicroServer.Logger.e("CORSPolicy", "initialize");
    if (isInitialized()) {
      return;
    }
    this.context = context;

    initKeys();
    
    // With no stored policy the bundled asset is parsed and saved encrypted; otherwise the stored
    // file is decrypted and parsed.
    if (!hasPolicyFile()) {
        loadAssetPolicy();
    } else {
        loadPolicy();
    }
  }

  private boolean isInitialized() {
    return context != null;
  }

  private byte[] encrypt(byte[] raw)
      throws InvalidAlgorithmParameterException, InvalidKeyException,
      NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
    return cipher.doFinal(raw);
  }

  private byte[] decrypt(byte[] raw)
      throws InvalidAlgorithmParameterException, InvalidKeyException,
      NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
    return cipher.doFinal(raw);
  }

  /**
   * Each call builds a new AES/CBC/PKCS5Padding cipher from the current key and IV, so encrypt and
   * decrypt share no cipher state. The IV is the same on every call, so decryption works only with
   * the key and IV the file was written with.
   */
  private Cipher createCipher(int opmode)
      throws InvalidAlgorithmParameterException, InvalidKeyException,
      NoSuchAlgorithmException, NoSuchPaddingException {
      MicroServer.Logger.e("CORSPolicy", "createCipher");
    Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(opmode,
        new SecretKeySpec(key, "AES"),
        new IvParameterSpec(iv));
    return cipher;
  }

  /**
   * Either file name counts, whatever the current version is.
   */
  private boolean hasPolicyFile() {
      MicroServer.Logger.e("CORSPolicy", "existPolicyFile");
      if (context.getFileStreamPath("3A9C96D1FBFAFA6D455CC88BCD1FC4A8").exists()) {
          return true;
      }
      if (context.getFileStreamPath("CORS.manifest").exists()) {
          return true;
      }
    return false;
  }

  /**
   * Version 0 keeps the hex name; every other version uses CORS.manifest.
   */
  private String getPolicyFileName() {
    if (version == 0) {
      return "3A9C96D1FBFAFA6D455CC88BCD1FC4A8";
    }
    return "CORS.manifest";
  }

  private String getTempFileName() {
    if (version == 0) {
      return "7444E8115D6B61D88DBE5B4A65EA3D37";
    }
    return "CORS.manifest.tmp";
  }

  /**
   * The buffer is sized from available() and filled by a single read; the stream is closed whether
   * or not a read throws.
   */
  private byte[] readPolicyFile() throws IOException {
      InputStream input = null;
      try {
          input = context.openFileInput(getPolicyFileName());
          byte raw[] = new byte[input.available()];
          input.read(raw);
          return raw;
      } catch (IOException e) {
          throw e;
      } finally {
          Utils.closeQuietly(input);
      }
  }

  /**
   * The bytes go to the temp file first and are then renamed over the policy file, so a write that
   * fails partway leaves only the temp file incomplete. synchronized keeps two saves from writing
   * the temp file at the same time.
   */
  private synchronized void saveFile(byte[] raw) throws IOException {
      MicroServer.Logger.e("CORSPolicy", "save()");
      OutputStream output = null;
      try {
        output = context.openFileOutput(getTempFileName(), Context.MODE_PRIVATE);
        output.write(raw);
      } catch (IOException e) {
        throw e;
      } finally {
        Utils.closeQuietly(output);
      }
      context.getFileStreamPath(getTempFileName())
          .renameTo(context.getFileStreamPath(getPolicyFileName()));
  }
  
  /**
   * The asset is plaintext; updatePolicy parses it and stores it encrypted, so later starts take
   * the loadPolicy path. A missing asset is ignored and leaves the map empty; other failures are
   * logged.
   */
  private void loadAssetPolicy() {
      MicroServer.Logger.e("CORSPolicy", "initPolicyFile()");
      AssetManager am = context.getResources().getAssets();
      InputStream input = null;
      try {
          input = am.open("CORS.manifest");
          byte raw[] = new byte[input.available()];
          input.read(raw);
          updatePolicy(raw);
      } catch (FileNotFoundException e) {
          
      } catch (Exception e) {
          MicroServer.Logger.a("CORSPolicy", e);
      } finally {
          Utils.closeQuietly(input);
      }
  }

  /**
   * The map is replaced before saving, so a failed save still leaves the new origins in memory. A
   * parse failure throws before either step runs.
   */
  void updatePolicy(byte[] raw) throws IOException,
      InvalidAlgorithmParameterException,
      InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException, XmlPullParserException {
      MicroServer.Logger.e("CORSPolicy", "updatePolicy()");
      PolicyParser parser = new PolicyParser();
      origins = parser.parse(new String(raw, "UTF-8"));
      saveFile(encrypt(raw));
  }
  
  /**
   * A missing file, wrong key, bad padding or parse error is logged and returns false, and origins
   * keeps its previous contents.
   */
  boolean loadPolicy() {
      MicroServer.Logger.e("CORSPolicy", "loadPolicy()");
      try {
          byte[] raw = readPolicyFile();
          raw = decrypt(raw);
          PolicyParser parser = new PolicyParser();
          origins = parser.parse(new String(raw, "UTF-8"));
          return true;
      } catch (Exception e) {
          MicroServer.Logger.a("CORSPolicy", e);
          return false;
      }
  }
  
  /**
   * Only the host is compared, so two URLs that differ only in scheme, port or path get the same
   * result. An unlisted host gives null.
   */
  String matchOrigin(Uri url) {
      MicroServer.Logger.e("CORSPolicy", "match: uri=" + url.toString());
      String host = url.getHost();
      return origins.get(host);
  }


  /**
   * Holder idiom: the class loader creates the instance once, on the first call, with no explicit
   * locking.
   */
  public static CORSPolicy getInstance() {
    return InstanceHolder.instance;
  }

  public String getOrigin(String url) {
    return matchOrigin(Uri.parse(url));
  }

  private static class InstanceHolder {
    private static final CORSPolicy instance = new CORSPolicy();
  }
}
