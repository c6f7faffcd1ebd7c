/*
 * Builds a TagStore from a provider of the tag-to-asset relation repository and a provider of the
 * tag repository. Every get reads both providers again and returns a new TagStore, and no instance
 * is cached here.
 */
package cn.lorriren.domain.core.model;

import cn.lorriren.domain.core.repository.TagAssetRelationRepository;
import cn.lorriren.domain.core.repository.TagRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TagStore_Factory implements Factory<TagStore> {
  private final Provider<TagAssetRelationRepository> tagAssetRelationRepositoryProvider;

  private final Provider<TagRepository> tagRepositoryProvider;

  public TagStore_Factory(Provider<TagAssetRelationRepository> tagAssetRelationRepositoryProvider, Provider<TagRepository> tagRepositoryProvider) {
    this.tagAssetRelationRepositoryProvider = tagAssetRelationRepositoryProvider;
    this.tagRepositoryProvider = tagRepositoryProvider;
  }

  @Override
  public TagStore get() {
    return provideInstance(tagAssetRelationRepositoryProvider, tagRepositoryProvider);
  }

  public static TagStore provideInstance(Provider<TagAssetRelationRepository> tagAssetRelationRepositoryProvider, Provider<TagRepository> tagRepositoryProvider) {
    // The static form lets callers build a store from providers without holding a factory.
    return new TagStore(tagAssetRelationRepositoryProvider.get(), tagRepositoryProvider.get());
  }

  public static TagStore_Factory create(Provider<TagAssetRelationRepository> tagAssetRelationRepositoryProvider, Provider<TagRepository> tagRepositoryProvider) {
    // Stores the providers only; the repositories are not fetched until get runs.
    return new TagStore_Factory(tagAssetRelationRepositoryProvider, tagRepositoryProvider);
  }
}
