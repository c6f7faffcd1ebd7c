/*
 * Dagger provider for AssetRepositoryImpl. create() returns one shared factory instance, while
 * get() and both static builders construct a fresh repository on each call.
 */
package cn.lorriren.repository.persistent;

import dagger.internal.Factory;

public final class AssetRepositoryImpl_Factory implements Factory<AssetRepositoryImpl> {
  private final static AssetRepositoryImpl_Factory INSTANCE = new AssetRepositoryImpl_Factory();

  @Override
  public AssetRepositoryImpl get() {
    return provideInstance();
  }

  public static AssetRepositoryImpl provideInstance() {
    return new AssetRepositoryImpl();
  }

  public static AssetRepositoryImpl_Factory create() {
    return INSTANCE;
  }

  public static AssetRepositoryImpl newAssetRepositoryImpl() {
    return new AssetRepositoryImpl();
  }
}
