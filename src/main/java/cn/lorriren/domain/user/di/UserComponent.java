/*
 * Dagger component that exposes the User held for its UserScope, built from UserModule.
 */
package cn.lorriren.domain.user.di;

import cn.lorriren.domain.user.model.User;

import dagger.Component;

@Component(modules = {UserModule.class})
@UserScope
public interface UserComponent {
    User getUser();
}
