/*
 * Builds an AssetEntryStore from two providers. get reads both providers and constructs a new
 * store on every call, and the factory keeps no instance of its own.
 */
package cn.lorriren.domain.core.model;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AssetEntryStore_Factory implements Factory<AssetEntryStore> {
  private final Provider<AssetStore> assetStoreProvider;

  private final Provider<LocalEntryStore> localEntryStoreProvider;

  public AssetEntryStore_Factory(Provider<AssetStore> assetStoreProvider, Provider<LocalEntryStore> localEntryStoreProvider) {
    this.assetStoreProvider = assetStoreProvider;
    this.localEntryStoreProvider = localEntryStoreProvider;
  }

  @Override
  public AssetEntryStore get() {
    return provideInstance(assetStoreProvider, localEntryStoreProvider);
  }

  public static AssetEntryStore provideInstance(Provider<AssetStore> assetStoreProvider, Provider<LocalEntryStore> localEntryStoreProvider) {
    // The providers are read at call time, each once, in constructor argument order.
    return new AssetEntryStore(assetStoreProvider.get(), localEntryStoreProvider.get());
  }

  public static AssetEntryStore_Factory create(Provider<AssetStore> assetStoreProvider, Provider<LocalEntryStore> localEntryStoreProvider) {
    // create only wraps the providers; nothing is resolved until get is called.
    return new AssetEntryStore_Factory(assetStoreProvider, localEntryStoreProvider);
  }
}
