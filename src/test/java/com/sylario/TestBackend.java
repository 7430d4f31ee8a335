package com.sylario;

import java.io.IOException;

import backend.BackendStub;

/**
 * The backend stand-in and the setting that points the app at it. Kept out of Robolectric's sandbox (see
 * AppTestRunner) so that the runner and the tests share one server. The app's URLs are fixed when its classes
 * load, so the port stays; each test class gets a fresh server on it (fresh()), with the data as it starts.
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

    /** A new server with the starting data, on the same port. */
    public static synchronized void fresh() {
        if (backend == null) {
            get();
            return;
        }
        int port = backend.getPort();
        backend.stop();
        backend = new BackendStub(port);
        try {
            backend.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
