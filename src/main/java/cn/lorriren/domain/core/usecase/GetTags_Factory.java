/*
 * Dagger Factory for GetTags that takes its TagRepository from a Provider when an instance is
 * built.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.repository.TagRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetTags_Factory implements Factory<GetTags> {
  private final Provider<TagRepository> tagRepositoryProvider;

  public GetTags_Factory(Provider<TagRepository> tagRepositoryProvider) {
    this.tagRepositoryProvider = tagRepositoryProvider;
  }

  @Override
  public GetTags get() {
    return provideInstance(tagRepositoryProvider);
  }

  /**
   * Resolves the provider on each call, so every get returns a new GetTags with no caching in the
   * factory.
   */
  public static GetTags provideInstance(Provider<TagRepository> tagRepositoryProvider) {
    return new GetTags(tagRepositoryProvider.get());
  }

  public static GetTags_Factory create(Provider<TagRepository> tagRepositoryProvider) {
    return new GetTags_Factory(tagRepositoryProvider);
  }

  /**
   * Builds from a repository the caller already holds, with no provider involved.
   */
  public static GetTags newGetTags(TagRepository tagRepository) {
    return new GetTags(tagRepository);
  }
}
