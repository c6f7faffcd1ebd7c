/*
 * Dagger factory for MediaStoreRepoImpl; the shared INSTANCE keeps no state, and each get() or
 * provideInstance() call constructs a new repository.
 */
package cn.lorriren.repository;

import dagger.internal.Factory;

public final class MediaStoreRepoImpl_Factory implements Factory<MediaStoreRepoImpl> {
  private static final MediaStoreRepoImpl_Factory INSTANCE = new MediaStoreRepoImpl_Factory();

  @Override
  public MediaStoreRepoImpl get() {
    return provideInstance();
  }

  public static MediaStoreRepoImpl provideInstance() {
    return new MediaStoreRepoImpl();
  }

  public static MediaStoreRepoImpl_Factory create() {
    return INSTANCE;
  }
}
