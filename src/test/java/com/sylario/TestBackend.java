package com.sylario;

import java.io.IOException;

import backend.BackendStub;

/**
 * The backend stand-in, started once per JVM, and the setting that points the app at it. Kept out of
 * Robolectric's sandbox (see AppTestRunner) so that the runner and the tests share one server.
 */
public final class TestBackend {
    private static BackendStub backend;

    private TestBackend() {
    }

    public static synchronized BackendStub get() {
        if (backend == null) {
            try {
                backend = new BackendStub(0);
                System.setProperty("sylario.local", "127.0.0.1:" + backend.start());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }
}
