package com.velvonex.testing;

import android.app.Activity;
import android.content.Intent;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.utils.ToastUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** SdkTest for the customer-service, tips and feedback jobs. */
public abstract class SupportTest extends SdkTest {

    @BeforeClass
    public static void repliesOnTheMainLooper() {
        // HotSpot ignores -Djava.vm.name from the command line; without "Dalvik" Retrofit answers on OkHttp
        // threads instead of the main looper as on a device (a toast there fails).
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void newToast() {
        // ToastUtil keeps one toast for the process; each test has a new application, so a new toast.
        ReflectionHelpers.setStaticField(ToastUtil.class, "mToast", null);
        STARTED.clear();
    }

    /** SdkTest.logIn, waiting until the SDK's user is the new one (an earlier test's user stays until then). */
    protected static String newUser() {
        String uid = logIn();
        waitFor("new user", () -> uid.equals(AccountManager.newInstance().getUser().getUid()));
        return uid;
    }

    /** Activities started so far in this test and not yet taken by started(), oldest first. */
    private static final List<Intent> STARTED = new ArrayList<>();

    /** The oldest activity started anywhere in the app with this class and not taken yet, or null. */
    protected static Intent started(Class<? extends Activity> type) {
        return started(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
    }

    /** The oldest started activity that matches and was not taken yet, or null. */
    protected static Intent started(Predicate<Intent> matches) {
        List<Intent> newest = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            newest.add(0, intent);
        }
        STARTED.addAll(newest);
        for (Intent started : STARTED) {
            if (matches.test(started)) {
                STARTED.remove(started);
                return started;
            }
        }
        return null;
    }

    /** started(type), waiting for it (replies start some activities). */
    protected static Intent waitStarted(Class<? extends Activity> type) {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(type.getSimpleName(), () -> {
            if (found.get() == null) {
                found.set(started(type));
            }
            return found.get() != null;
        });
        return found.get();
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
