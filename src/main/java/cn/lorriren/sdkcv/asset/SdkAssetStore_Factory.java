/*
 * Dagger factory for SdkAssetStore. get, provideInstance and newSdkAssetStore each return a new
 * store; any singleton caching is done by the component, not here.
 */
package cn.lorriren.sdkcv.asset;

import dagger.internal.Factory;

public final class SdkAssetStore_Factory implements Factory<SdkAssetStore> {
  /**
   * The factory holds no state, so create always hands out this one instance.
   */
  private static final SdkAssetStore_Factory INSTANCE = new SdkAssetStore_Factory();

  @Override
  public SdkAssetStore get() {
    return provideInstance();
  }

  public static SdkAssetStore provideInstance() {
    return new SdkAssetStore();
  }

  public static SdkAssetStore_Factory create() {
    return INSTANCE;
  }

  public static SdkAssetStore newSdkAssetStore() {
    return new SdkAssetStore();
  }
}
