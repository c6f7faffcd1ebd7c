/*
 * Supplies a new, empty User, scoped by UserScope so that one component reuses a single instance.
 */
package cn.lorriren.domain.user.di;

import cn.lorriren.domain.user.model.User;

import dagger.Provides;

@dagger.Module
public class UserModule {

    @UserScope
    @Provides
    User provideUser() {
        return new User();
    }

}
