/*
 * Builds LocalMediaStore instances from providers for the media store repository and the file
 * system repository. It fetches both values only when a store is being built. Every path through
 * this factory ends in the same constructor and makes a new store.
 */
package cn.lorriren.domain.core.model;

import cn.lorriren.domain.core.repository.FileSystemRepository;
import cn.lorriren.domain.core.repository.MediaStoreRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalMediaStore_Factory implements Factory<LocalMediaStore> {
  private final Provider<MediaStoreRepository> mediaStoreRepositoryProvider;

  private final Provider<FileSystemRepository> fileSystemRepositoryProvider;

  public LocalMediaStore_Factory(Provider<MediaStoreRepository> mediaStoreRepositoryProvider,
      Provider<FileSystemRepository> fileSystemRepositoryProvider) {
    this.mediaStoreRepositoryProvider = mediaStoreRepositoryProvider;
    this.fileSystemRepositoryProvider = fileSystemRepositoryProvider;
  }

  @Override
  public LocalMediaStore get() {
    return provideInstance(mediaStoreRepositoryProvider, fileSystemRepositoryProvider);
  }

  /**
   * Reads both providers on each call, so a provider that hands out new objects gives each store
   * its own repositories.
   */
  public static LocalMediaStore provideInstance(
      Provider<MediaStoreRepository> mediaStoreRepositoryProvider,
      Provider<FileSystemRepository> fileSystemRepositoryProvider) {
    return new LocalMediaStore(mediaStoreRepositoryProvider.get(), fileSystemRepositoryProvider.get());
  }

  public static LocalMediaStore_Factory create(
      Provider<MediaStoreRepository> mediaStoreRepositoryProvider,
      Provider<FileSystemRepository> fileSystemRepositoryProvider) {
    return new LocalMediaStore_Factory(mediaStoreRepositoryProvider, fileSystemRepositoryProvider);
  }

  /**
   * For callers that already hold both repositories and need no providers.
   */
  public static LocalMediaStore newLocalMediaStore(MediaStoreRepository mediaStoreRepository,
      FileSystemRepository fileSystemRepository) {
    return new LocalMediaStore(mediaStoreRepository, fileSystemRepository);
  }
}
