/*
 * Configures Robolectric so that every test class runs against StandInServer on one port, and so
 * that each test's AsyncTasks are counted. The constructor starts the server for each test class.
 * withServerDown lets a test make calls while the server is stopped and restarts it even when
 * those calls throw.
 */
package com.ralnolin.android;

import java.lang.reflect.Method;

import org.junit.function.ThrowingRunnable;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StandInServer;

/**
 * Runs every test against the stand-in backend (started once per JVM on the port surefire gives).
 * android-all carries old org.apache.http classes that the sandbox would prefer over httpclient 4.5,
 * and the stand-in server's store must be one for all sandboxes, so neither is acquired.
 * Each test's AsyncTasks run through Ui's counting executor.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StandInServer.start(PORT);
	}

	/**
	 * Read once from the stub.server.port system property; both start calls use this same value,
	 * so the app finds the server again after withServerDown.
	 */
	private static final int PORT = Integer.getInteger("stub.server.port", 18089);

	/** Runs calls with the stand-in server stopped; afterwards it serves the same store again. */
	public static void withServerDown(ThrowingRunnable calls) throws Throwable {
		StandInServer.stop();
		try {
			calls.run();
		} finally {
			// Restarted in finally, so a failing call cannot leave later tests without a server.
			StandInServer.start(PORT);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("stubserver.")
				.build();
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return Lifecycle.class;
	}

	/** Runs in each test's sandbox: its AsyncTasks are counted, so Ui.waitFor can wait for them. */
	public static class Lifecycle extends DefaultTestLifecycle {
		@Override
		public void beforeTest(Method method) {
			super.beforeTest(method);
			Ui.countTasks();
		}
	}
}
