/*
 * Adds to SdkTest a queue of started-activity intents for the support-page tests. Each lookup
 * first drains Robolectric's record of started activities into STARTED, then removes and returns
 * the oldest match. Intents that do not match stay queued for later lookups. The queue is cleared
 * before each test, and text() resolves string resources for comparing UI text.
 */
package com.velvonex.testing;

import android.app.Activity;
import android.content.Intent;


import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** SdkTest for customer service, tips and feedback. */
public abstract class SupportTest extends SdkTest {

    @Before
    public void forgetStarted() {
        STARTED.clear();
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
        // getNextStartedActivity hands out the most recent intent first, so each one is inserted
        // at the front to restore oldest-first order before appending.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            newest.add(0, intent);
        }
        STARTED.addAll(newest);
        for (Intent started : STARTED) {
            if (matches.test(started)) {
                // The loop returns right after the removal, so only the first match is taken and
                // the list is not iterated again after changing.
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
            // Keeps the first hit, so later rounds of the wait do not take a second intent from
            // the queue.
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
