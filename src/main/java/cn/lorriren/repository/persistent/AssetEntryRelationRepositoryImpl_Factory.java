/*
 * Dagger provider for AssetEntryRelationRepositoryImpl. create() hands out one shared stateless
 * factory, while get(), provideInstance() and newAssetEntryRelationRepositoryImpl() each build a
 * new repository on every call, with no caching.
 */
package cn.lorriren.repository.persistent;

import dagger.internal.Factory;

public final class AssetEntryRelationRepositoryImpl_Factory implements Factory<AssetEntryRelationRepositoryImpl> {
  private final static AssetEntryRelationRepositoryImpl_Factory INSTANCE = new AssetEntryRelationRepositoryImpl_Factory();

  @Override
  public AssetEntryRelationRepositoryImpl get() {
    return provideInstance();
  }

  public static AssetEntryRelationRepositoryImpl provideInstance() {
    return new AssetEntryRelationRepositoryImpl();
  }

  public static AssetEntryRelationRepositoryImpl_Factory create() {
    return INSTANCE;
  }

  public static AssetEntryRelationRepositoryImpl newAssetEntryRelationRepositoryImpl() {
    return new AssetEntryRelationRepositoryImpl();
  }
}
