package com.sylario;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sylario.activitys.MainActivity;
import com.sylario.utils.API;
import com.sylario.utils.Base;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric with the backend stand-in up and the setting (sylario.local) pointing at it
 * before the app's classes load; each test class starts from the stand-in's starting data, and no test
 * sees what another test's screens left in the app's statics.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        TestBackend.fresh();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .doNotAcquireClass(TestBackend.class.getName())
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    /**
     * After each test, the app's statics go back to a fresh process's: the activities a test leaves open are
     * never destroyed, so what they registered would otherwise reach the next test.
     */
    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            super.afterTest(method);
            awaitRequests();
            set(Base.class, "current", null);
            set(MainActivity.class, "isOn", false);
            set(API.class, "pendingRefresh", 0);
            set(API.PendingBet.class, "pendingBet", null);
            for (String list : new String[] {"mListeners", "listeners", "liveBets"}) clear(API.class, list);
            clear(API.PendingBet.class, "pendingBetsListeners");
        }

        /**
         * Requests still on their way belong to this test: they finish now, and their replies are dropped with
         * this test's main looper instead of reaching the next test's screens. The pool is shared with SDK tasks
         * that wait on hosts this machine can't reach, so the wait is bounded; the stand-in answers well within it.
         */
        private static void awaitRequests() {
            if (!(AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor)) return;
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long end = System.currentTimeMillis() + 1500;
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private static Field field(Class<?> owner, String name) {
            try {
                Field f = owner.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void set(Class<?> owner, String name, Object value) {
            try {
                field(owner, name).set(null, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void clear(Class<?> owner, String name) {
            try {
                Object o = field(owner, name).get(null);
                if (o instanceof java.util.Collection) ((java.util.Collection<?>) o).clear();
                else ((java.util.Map<?, ?>) o).clear();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the main looper run until the condition holds: replies come from the network on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
