/*
 * Builds a PeopleUpdateWorker from four providers. create only wraps the providers, and no
 * dependency is fetched until get() or provideInstance is called. Each call of get() reads every
 * provider again and makes a new worker, so this factory keeps no instance of its own.
 */
package cn.lorriren.cv.domain.update;

import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.AssetStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PeopleUpdateWorker_Factory implements Factory<PeopleUpdateWorker> {
  private final Provider<PeopleRepository> peopleRepositoryProvider;

  private final Provider<FaceRepository> faceRepositoryProvider;

  private final Provider<AssetStore> assetStoreProvider;

  private final Provider<AssetEntryStore> assetEntryStoreProvider;

  public PeopleUpdateWorker_Factory(Provider<PeopleRepository> peopleRepositoryProvider, Provider<FaceRepository> faceRepositoryProvider, Provider<AssetStore> assetStoreProvider, Provider<AssetEntryStore> assetEntryStoreProvider) {
    this.peopleRepositoryProvider = peopleRepositoryProvider;
    this.faceRepositoryProvider = faceRepositoryProvider;
    this.assetStoreProvider = assetStoreProvider;
    this.assetEntryStoreProvider = assetEntryStoreProvider;
  }

  @Override
  public PeopleUpdateWorker get() {
    // Delegates to provideInstance, so building with or without a factory object follows the same
    // path.
    return provideInstance(peopleRepositoryProvider, faceRepositoryProvider, assetStoreProvider, assetEntryStoreProvider);
  }

  public static PeopleUpdateWorker provideInstance(Provider<PeopleRepository> peopleRepositoryProvider, Provider<FaceRepository> faceRepositoryProvider, Provider<AssetStore> assetStoreProvider, Provider<AssetEntryStore> assetEntryStoreProvider) {
    // The providers are read in the constructor's parameter order: people repository, face
    // repository, asset store, asset entry store. Any change to the constructor has to keep this
    // call in step.
    return new PeopleUpdateWorker(peopleRepositoryProvider.get(), faceRepositoryProvider.get(), assetStoreProvider.get(), assetEntryStoreProvider.get());
  }

  public static PeopleUpdateWorker_Factory create(Provider<PeopleRepository> peopleRepositoryProvider, Provider<FaceRepository> faceRepositoryProvider, Provider<AssetStore> assetStoreProvider, Provider<AssetEntryStore> assetEntryStoreProvider) {
    // Stores the providers unchanged; none of them is read here.
    return new PeopleUpdateWorker_Factory(peopleRepositoryProvider, faceRepositoryProvider, assetStoreProvider, assetEntryStoreProvider);
  }
}
