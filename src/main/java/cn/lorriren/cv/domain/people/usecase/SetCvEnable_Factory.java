/*
 * Creates SetCvEnable objects from a CvStore provider. get and provideInstance ask the provider
 * for a store and construct a new SetCvEnable on every call. create only wraps a provider, and
 * newSetCvEnable takes a store directly.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetCvEnable_Factory implements Factory<SetCvEnable> {
  private final Provider<CvStore> cvStoreProvider;

  public SetCvEnable_Factory(Provider<CvStore> cvStoreProvider) {
    this.cvStoreProvider = cvStoreProvider;
  }

  @Override
  public SetCvEnable get() {
    return provideInstance(cvStoreProvider);
  }

  public static SetCvEnable provideInstance(Provider<CvStore> cvStoreProvider) {
    return new SetCvEnable(cvStoreProvider.get());
  }

  public static SetCvEnable_Factory create(Provider<CvStore> cvStoreProvider) {
    return new SetCvEnable_Factory(cvStoreProvider);
  }

  public static SetCvEnable newSetCvEnable(CvStore cvStore) {
    return new SetCvEnable(cvStore);
  }
}
