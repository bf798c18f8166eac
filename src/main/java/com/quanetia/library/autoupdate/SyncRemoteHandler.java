/*
 * Turns a callback-style request into a blocking call: request(String) gives the subclass a buffer
 * and a one-count latch, waits on the latch, then returns the buffer's text.
 */
package com.quanetia.library.autoupdate;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SyncRemoteHandler extends RemoteHandler {

    /**
     * Implementations append the response to sb and count down signal when done; until then the
     * caller of request(String) stays blocked.
     */
    public abstract void request(String url, StringBuilder sb, CountDownLatch signal);

    @Override
    public final String request(String url) throws IOException {
        final StringBuilder res = new StringBuilder();

        Lock lock = new ReentrantLock();
        lock.lock();
        final CountDownLatch signal = new CountDownLatch(1);

        try {
            request(url, res, signal);
            signal.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } finally {
            lock.unlock();
        }

        return res.toString();
    }
}
