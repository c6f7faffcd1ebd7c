/*
 * Supplies MomentRepositoryImpl instances to Dagger: create returns one shared factory, and get,
 * provideInstance and newMomentRepositoryImpl each build a new repository instead of caching one.
 */
package cn.lorriren.repository.persistent;

import dagger.internal.Factory;

public final class MomentRepositoryImpl_Factory implements Factory<MomentRepositoryImpl> {
  private static final MomentRepositoryImpl_Factory INSTANCE = new MomentRepositoryImpl_Factory();

  @Override
  public MomentRepositoryImpl get() {
    return provideInstance();
  }

  public static MomentRepositoryImpl provideInstance() {
    return new MomentRepositoryImpl();
  }

  public static MomentRepositoryImpl_Factory create() {
    return INSTANCE;
  }

  public static MomentRepositoryImpl newMomentRepositoryImpl() {
    return new MomentRepositoryImpl();
  }
}
