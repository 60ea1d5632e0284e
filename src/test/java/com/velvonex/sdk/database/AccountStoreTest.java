/*
 * Tests the account table through AccountManager and ObservableHelper: saving, replacing, querying
 * by user type with the newest first, and deleting. Each test tags its names with a random UUID
 * and filters results by that tag, so rows from other tests or the logged-in guest do not upset
 * the ordered comparisons. Each test also deletes what it saved. Queries answer through callbacks,
 * so query polls. run blocks on an Observable with a five-second timeout.
 */
package com.velvonex.sdk.database;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.util.ObservableHelper;
import com.velvonex.testing.SdkTest;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountStoreTest extends SdkTest {

    /**
     * User types passed as strings: EMAIL_LIST asks for types 0 and 1, and LOGIN_PAGE adds type 8.
     */
    private static final String[] EMAIL_LIST = {"0", "1"};
    private static final String[] LOGIN_PAGE = {"0", "1", "8"};

    @Test
    public void loggedInAccountIsTheNewestAfterARestartAndCanBeDeleted() throws Exception {
        restart();
        // Dated a minute before the login, so the logged-in account becomes the newer row.
        Account older = save(0, "older" + UUID.randomUUID() + "@mail.com", System.currentTimeMillis() - 60000, null, null);
        logIn();
        String name = AccountManager.newInstance().getAccount().getUserName();
        waitFor("account saved", () -> names(query(EMAIL_LIST)).contains(name));

        restart();
        // After the second restart the last login account is the guest just logged in, with user
        // type 1, and it heads the LOGIN_PAGE list.
        Account last = AccountManager.newInstance().getAccount();
        assertEquals(name, last.getUserName());
        assertEquals(Integer.valueOf(1), last.getUserType());
        assertEquals(name, query(LOGIN_PAGE).get(0).getUserName());
        // A query for type 8 alone must leave out the type 1 guest.
        assertFalse(names(query(new String[]{"8"})).contains(name));

        AtomicReference<Boolean> deleted = new AtomicReference<>();
        // The delete answers through a callback; the reference stays null until that happens.
        AccountManager.newInstance().deleteAccountInDb(last, deleted::set);
        waitFor("delete", () -> deleted.get() != null);
        assertTrue(deleted.get());
        assertFalse(names(query(LOGIN_PAGE)).contains(name));
        assertTrue(names(query(LOGIN_PAGE)).contains(older.getUserName()));
        // Deletes the older account directly, since the test added it.
        run(ObservableHelper.getInstance().deleteAccountObservable(older));
    }

    @Test
    public void queriesFilterByTypeNewestFirst() {
        String tag = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // Dates two seconds apart fix the order: google newest, then phone, guest and older.
        Account older = save(0, "old" + tag + "@mail.com", now - 5000, null, null);
        Account guest = save(1, "guest" + tag, now - 3000, null, null);
        Account phone = save(8, "tel" + tag, now - 1000, "861" + tag, null);
        Account google = save(3, "g" + tag, now, null, "open" + tag);

        // Types 0 and 1 give guest before older. LOGIN_PAGE puts phone in front. Only the
        // third-party type query returns google.
        assertEquals(names(guest, older), mine(query(EMAIL_LIST), tag));
        assertEquals(names(phone, guest, older), mine(query(LOGIN_PAGE), tag));
        assertEquals(names(google), mine(query(new String[]{"2", "3", "4", "5", "6", "7"}), tag));

        for (Account a : new Account[]{older, guest, phone, google}) {
            // Every delete must report true, and none of the tagged rows may be left.
            assertTrue(run(ObservableHelper.getInstance().deleteAccountObservable(a)));
        }
        assertTrue(mine(query(new String[]{"0", "1", "3", "8"}), tag).isEmpty());
    }

    /** Saving replaces the stored copy of the same account: third party by openId, phone by tel and type, others by name. */
    @Test
    public void saveReplacesTheSameAccount() {
        String tag = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // Same type 0 name, so the second save replaces the first even though the tel differs.
        save(0, "mail" + tag, now - 4000, "862" + tag, null);
        Account again = save(0, "mail" + tag, now - 3000, null, null);
        // Same tel and type 8, so tel2 replaces tel despite the new name. The two type 3 saves
        // share an openId, so g2 replaces g.
        save(8, "tel" + tag, now - 2000, "862" + tag, null);
        Account phoneAgain = save(8, "tel2" + tag, now - 1000, "862" + tag, null);
        save(3, "g" + tag, now - 500, null, "open" + tag);
        Account googleAgain = save(3, "g2" + tag, now, null, "open" + tag);

        List<Account> stored = query(new String[]{"0", "3", "8"}).stream()
                .filter(a -> a.getUserName().contains(tag)).collect(Collectors.toList());
        assertEquals(names(googleAgain, phoneAgain, again), names(stored));
        // The stored mail row has the create time of its second save, so a replacement writes the
        // new copy's fields.
        assertEquals(again.getCreateTime(), stored.get(2).getCreateTime());
        for (Account a : stored) {
            run(ObservableHelper.getInstance().deleteAccountObservable(a));
        }
    }

    /** A new app start: the SDK's singletons are dropped and the Application start path runs again (DB open, last account read). */
    private static void restart() throws Exception {
        // Resets the private static mInstance of both singletons by reflection, so the next calls
        // build new ones as on a cold start. Both must be reset, or the old session or account
        // would carry over.
        for (Class<?> type : new Class<?>[]{DbHelper.class, AccountManager.class}) {
            Field instance = type.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The start reopens the DB and reads the last account asynchronously, hence the wait.
        VelvonexSDK.newInstance().onCreateApplication(RuntimeEnvironment.getApplication());
        waitFor("last login account", () -> AccountManager.newInstance().getAccount() != null);
    }

    /** Saves as AccountManager.saveAccountInDb does, but waits for the result. */
    private static Account save(int type, String name, long time, String tel, String openId) {
        Account account = new Account();
        account.setUserType(type);
        account.setUserName(name);
        account.setNickName(name);
        account.setPassword("pw");
        account.setTel(tel);
        account.setOpenId(openId);
        account.setCreateTime(new Date(time));
        // saveAccountObservable must emit true; run blocks until it does.
        assertTrue(run(ObservableHelper.getInstance().saveAccountObservable(account)));
        return account;
    }

    /** The query of the login pages (AccountManager.getAccountsInDbByUserType). */
    private static List<Account> query(String[] types) {
        AtomicReference<List<Account>> result = new AtomicReference<>();
        // The result comes in a callback, so the reference stays null until the query has
        // answered.
        AccountManager.newInstance().getAccountsInDbByUserType(types, result::set);
        waitFor("query", () -> result.get() != null);
        return result.get();
    }

    private static <T> T run(ObservableOnSubscribe<T> source) {
        // blockingFirst takes the first emitted value. If none comes within five seconds, the
        // timeout makes it throw and the test fails instead of hanging.
        return Observable.create(source).timeout(5, TimeUnit.SECONDS).blockingFirst();
    }

    private static List<String> mine(List<Account> list, String tag) {
        // Keeps only this test's tagged names, in the order the query returned them.
        return names(list).stream().filter(n -> n.contains(tag)).collect(Collectors.toList());
    }

    private static List<String> names(List<Account> list) {
        return list.stream().map(Account::getUserName).collect(Collectors.toList());
    }

    private static List<String> names(Account... accounts) {
        return names(java.util.Arrays.asList(accounts));
    }
}
