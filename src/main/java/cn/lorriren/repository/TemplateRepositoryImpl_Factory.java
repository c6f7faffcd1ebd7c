/*
 * Dagger-style factory for TemplateRepositoryImpl: create() returns one shared factory, while
 * get(), provideInstance() and newTemplateRepositoryImpl() each build a new repository, so
 * repositories are never shared.
 */
package cn.lorriren.repository;

import dagger.internal.Factory;

public final class TemplateRepositoryImpl_Factory implements Factory<TemplateRepositoryImpl> {
  private static final TemplateRepositoryImpl_Factory INSTANCE = new TemplateRepositoryImpl_Factory();

  @Override
  public TemplateRepositoryImpl get() {
    return provideInstance();
  }

  public static TemplateRepositoryImpl provideInstance() {
    return new TemplateRepositoryImpl();
  }

  public static TemplateRepositoryImpl_Factory create() {
    return INSTANCE;
  }

  public static TemplateRepositoryImpl newTemplateRepositoryImpl() {
    return new TemplateRepositoryImpl();
  }
}
