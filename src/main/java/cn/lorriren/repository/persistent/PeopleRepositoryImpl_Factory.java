/*
 * Supplies PeopleRepositoryImpl instances to Dagger: create returns one shared factory, and get,
 * provideInstance and newPeopleRepositoryImpl each build a new repository instead of caching one.
 */
package cn.lorriren.repository.persistent;

import dagger.internal.Factory;

public final class PeopleRepositoryImpl_Factory implements Factory<PeopleRepositoryImpl> {
  private static final PeopleRepositoryImpl_Factory INSTANCE = new PeopleRepositoryImpl_Factory();

  @Override
  public PeopleRepositoryImpl get() {
    return provideInstance();
  }

  public static PeopleRepositoryImpl provideInstance() {
    return new PeopleRepositoryImpl();
  }

  public static PeopleRepositoryImpl_Factory create() {
    return INSTANCE;
  }

  public static PeopleRepositoryImpl newPeopleRepositoryImpl() {
    return new PeopleRepositoryImpl();
  }
}
