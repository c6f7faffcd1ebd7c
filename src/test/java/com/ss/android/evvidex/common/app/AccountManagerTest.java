package com.ss.android.evvidex.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.evvidex.common.entity.LoginEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in and out: AccountManager keeps the signed-in account in the "account" preferences.
 *
 * Rule comments covered (AccountManager):
 * - isLogin: "Logged in only when both the stored identity and token are non-empty; either alone
 *   counts as logged out."
 * - modifyAccount(UserSettingsModel)/modifyExtraInfo: extra info is stored as one object.
 * - clear: "Wipes the whole account file, including extra info, gallery info, the comment draft and
 *   the auth info, not just the login keys."
 * - modifyAccountDbOpenInfo: "localSyncOpened is forced on only when nothing was stored yet and
 *   the account is bound. Later saves keep the caller's value. After clear() removes the key, the
 *   next bound save turns it on again."
 * - modify: "Only String, Boolean, Int, Long and Float are written; any other type is logged but
 *   returns before apply, so nothing is stored."
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private static final AccountManager ACCOUNT = AccountManager.INSTANCE;

    @After
    public void signOut() {
        ACCOUNT.getPreference().edit().clear().commit();
    }

    private static void signIn(String identity, String token) {
        LoginEntity entity = new LoginEntity();
        entity.identity = identity;
        entity.token = token;
        entity.name = "Ann";
        entity.icon = "https://img.loopback/ann.png";
        ACCOUNT.modifyAccount(entity);
    }

    @Test
    public void signingInKeepsTheAccountAndSigningOutWipesIt() {
        assertFalse(ACCOUNT.isLogin());
        signIn("42", "tok");
        AccountExtraInfo extra = ACCOUNT.getExtraInfo();
        extra.address = "Hill 3";
        ACCOUNT.modifyExtraInfo(extra);

        assertTrue(ACCOUNT.isLogin());
        assertEquals("42", ACCOUNT.getUserId());
        assertEquals("Ann", ACCOUNT.getUserName());
        assertEquals("42", ACCOUNT.getSiteBase().getSite_id());
        assertEquals("Hill 3", ACCOUNT.getExtraInfo().address);

        ACCOUNT.clear();
        assertFalse(ACCOUNT.isLogin());
        assertEquals("", ACCOUNT.getUserId());
        assertEquals("", ACCOUNT.getExtraInfo().address);
    }

    @Test
    public void anIdentityWithoutATokenIsNotSignedInAndOnlyPlainValuesAreStored() {
        signIn("42", "");
        assertFalse(ACCOUNT.isLogin());
        ACCOUNT.modify(AccountManager.KEY_USER_TOKEN, "tok");
        assertTrue(ACCOUNT.isLogin());

        ACCOUNT.modify("ratio", 1.5d);
        ACCOUNT.modify("count", 3);
        assertFalse(ACCOUNT.getPreference().contains("ratio"));
        assertEquals(3, ACCOUNT.getPreference().getInt("count", 0));
    }

    @Test
    public void theFirstBoundSaveSwitchesLocalSyncOnLaterOnesKeepTheCallersChoice() {
        AccountDbOpenInfo unbound = new AccountDbOpenInfo();
        ACCOUNT.modifyAccountDbOpenInfo(unbound);
        assertFalse(ACCOUNT.getDbOpenInfo().localSyncOpened);
        ACCOUNT.getPreference().edit().clear().commit();

        AccountDbOpenInfo bound = new AccountDbOpenInfo();
        bound.isBind = true;
        ACCOUNT.modifyAccountDbOpenInfo(bound);
        assertTrue(ACCOUNT.getDbOpenInfo().localSyncOpened);

        AccountDbOpenInfo off = new AccountDbOpenInfo();
        off.isBind = true;
        ACCOUNT.modifyAccountDbOpenInfo(off);
        assertFalse(ACCOUNT.getDbOpenInfo().localSyncOpened);

        ACCOUNT.clear();
        ACCOUNT.modifyAccountDbOpenInfo(off);
        assertTrue(ACCOUNT.getDbOpenInfo().localSyncOpened);
    }
}
