/*
 * Dagger factory for CvSdkRepositoryImpl: create() hands out one stateless shared INSTANCE, and
 * each get() or provideInstance() call builds a new repository.
 */
package cn.lorriren.repository;

import dagger.internal.Factory;

public final class CvSdkRepositoryImpl_Factory implements Factory<CvSdkRepositoryImpl> {
  private static final CvSdkRepositoryImpl_Factory INSTANCE = new CvSdkRepositoryImpl_Factory();

  @Override
  public CvSdkRepositoryImpl get() {
    return provideInstance();
  }

  public static CvSdkRepositoryImpl provideInstance() {
    return new CvSdkRepositoryImpl();
  }

  public static CvSdkRepositoryImpl_Factory create() {
    return INSTANCE;
  }
}
