/*
 * Builds a TemplateStore from one template repository provider, constructing a new store on every
 * get without caching it.
 */
package cn.lorriren.moment.domain.model;

import cn.lorriren.moment.domain.repository.TemplateRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TemplateStore_Factory implements Factory<TemplateStore> {
  private final Provider<TemplateRepository> templateRepositoryProvider;

  public TemplateStore_Factory(Provider<TemplateRepository> templateRepositoryProvider) {
    this.templateRepositoryProvider = templateRepositoryProvider;
  }

  @Override
  public TemplateStore get() {
    return provideInstance(templateRepositoryProvider);
  }

  public static TemplateStore provideInstance(Provider<TemplateRepository> templateRepositoryProvider) {
    // The repository is fetched from the provider at each call.
    return new TemplateStore(templateRepositoryProvider.get());
  }

  public static TemplateStore_Factory create(Provider<TemplateRepository> templateRepositoryProvider) {
    return new TemplateStore_Factory(templateRepositoryProvider);
  }
}
