/*
 * Supplies ChangeRepositoryImpl objects to Dagger. create always hands out the single stateless
 * factory, while get, provideInstance and newChangeRepositoryImpl each construct a fresh instance,
 * so no repository is cached between calls.
 */
package cn.lorriren.repository.persistent;

import dagger.internal.Factory;

public final class ChangeRepositoryImpl_Factory implements Factory<ChangeRepositoryImpl> {
  private static final ChangeRepositoryImpl_Factory INSTANCE = new ChangeRepositoryImpl_Factory();

  @Override
  public ChangeRepositoryImpl get() {
    return provideInstance();
  }

  public static ChangeRepositoryImpl provideInstance() {
    return new ChangeRepositoryImpl();
  }

  public static ChangeRepositoryImpl_Factory create() {
    return INSTANCE;
  }

  public static ChangeRepositoryImpl newChangeRepositoryImpl() {
    return new ChangeRepositoryImpl();
  }
}
