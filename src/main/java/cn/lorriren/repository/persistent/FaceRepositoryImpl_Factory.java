/*
 * Dagger factory for FaceRepositoryImpl: create() hands out one shared factory, while get(),
 * provideInstance() and newFaceRepositoryImpl() each build a new repository through the
 * no-argument constructor, so repeated calls never share a repository.
 */
package cn.lorriren.repository.persistent;

import dagger.internal.Factory;

public final class FaceRepositoryImpl_Factory implements Factory<FaceRepositoryImpl> {
  private static final FaceRepositoryImpl_Factory INSTANCE = new FaceRepositoryImpl_Factory();

  @Override
  public FaceRepositoryImpl get() {
    return provideInstance();
  }

  public static FaceRepositoryImpl provideInstance() {
    return new FaceRepositoryImpl();
  }

  public static FaceRepositoryImpl_Factory create() {
    return INSTANCE;
  }

  public static FaceRepositoryImpl newFaceRepositoryImpl() {
    return new FaceRepositoryImpl();
  }
}
