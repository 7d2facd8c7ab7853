/*
 * Helpers for the tests. backend makes sure some server accepts connections on local port 80,
 * starting the Python script and polling until it does. waitFor drives the paused main looper
 * while real time passes, so results from background threads get delivered. delayNext routes a
 * single matching request through a one-shot local proxy. The rest wrap Robolectric shadows for
 * context, accounts and connectivity.
 */
package com.lanraria.insmscollection;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared by the tests: starts the backend stand-in (stubs/backend/server.py) on port 80 unless one
 * already answers there, and lets the main looper run until background work has arrived.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Synchronized so that concurrent callers cannot both start a server; once something accepts
     * on port 80, every later call returns at once, so one server serves all tests.
     */
    static synchronized void backend() throws Exception {
        if (answers()) {
            return;
        }
        final Process server = new ProcessBuilder("python3", "stubs/backend/server.py")
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 100 times with 100 ms sleeps, plus each connect attempt's timeout, before
        // giving up.
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
        if (!answers()) {
            fail("the backend stand-in did not start: see target/backend.log");
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    /**
     * Each round runs 100 ms of looper time, then sleeps 20 ms of real time so worker threads can
     * progress. The final 200 ms idle runs callbacks posted just as the condition became true.
     * With the default of 10000, fail is reached once more than ten real seconds have passed.
     */
    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * The app's next request for the given backend page goes through a local proxy that holds it
     * for the given time before passing it on, as a slow network does.
     */
    static void delayNext(final String page, final long millis) throws IOException {
        // Port 0 picks any free port; the backlog of 1 and the loopback address fit the single
        // connection this proxy accepts.
        final ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final AtomicBoolean taken = new AtomicBoolean();
        // Replaces the JVM-wide default selector, which stays set afterwards; the taken flag lets
        // only the first path ending in page use the proxy.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getPath().endsWith(page) && !taken.getAndSet(true)
                        ? List.of(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress())) : List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        new Thread(() -> {
            // Accepts one connection from the app and opens one to the backend; try-with-resources
            // closes all three sockets when the response has been copied.
            try (ServerSocket server = proxy; Socket app = server.accept(); Socket backend = new Socket("127.0.0.1", 80)) {
                Thread.sleep(millis);
                // The request is copied on its own thread while this thread copies the response,
                // so both directions flow at once; an IOException from a closed socket is ignored.
                new Thread(() -> {
                    try {
                        app.getInputStream().transferTo(backend.getOutputStream());
                    } catch (IOException closed) {
                    }
                }).start();
                backend.getInputStream().transferTo(app.getOutputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void addGoogleAccount(String email) {
        shadowOf(AccountManager.get(context())).addAccount(new Account(email, "com.google"));
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no network to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
