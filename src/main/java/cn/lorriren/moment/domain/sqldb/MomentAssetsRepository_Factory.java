/*
 * Factory for MomentAssetsRepository, which needs no dependencies. create returns one shared
 * factory, while get builds a new repository on every call.
 */
package cn.lorriren.moment.domain.sqldb;

import dagger.internal.Factory;

public final class MomentAssetsRepository_Factory implements Factory<MomentAssetsRepository> {
  private static final MomentAssetsRepository_Factory INSTANCE = new MomentAssetsRepository_Factory();

  @Override
  public MomentAssetsRepository get() {
    return provideInstance();
  }

  public static MomentAssetsRepository provideInstance() {
    return new MomentAssetsRepository();
  }

  public static MomentAssetsRepository_Factory create() {
    return INSTANCE;
  }
}
