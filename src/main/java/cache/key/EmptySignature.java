package cache.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A key that adds nothing to the disk cache key.
 */
public final class EmptySignature implements Key {
  /**
   * Shared single instance. It holds no state, so every use behaves the same.
   */
  private static final EmptySignature INSTANCE = new EmptySignature();

  private EmptySignature() {}

  public static EmptySignature getInstance() {
    return INSTANCE;
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }

  /**
   * Writes no bytes, so the digest is left unchanged.
   */
  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Do nothing.
  }
}
