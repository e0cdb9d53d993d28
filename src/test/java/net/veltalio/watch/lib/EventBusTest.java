package net.veltalio.watch.lib;

import android.os.Looper;

import net.veltalio.watch.lib.util.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    static class Ping {
    }

    static class Pong {
    }

    public static class Subscriber {
        final List<Object> received = new ArrayList<>();
        Thread postingThread, mainThread, asyncThread;
        final CountDownLatch asyncDone = new CountDownLatch(1);

        public void onEvent(Ping ping) {
            received.add(ping);
            postingThread = Thread.currentThread();
        }

        public void onEventMainThread(Ping ping) {
            mainThread = Thread.currentThread();
        }

        public void onEventAsync(Ping ping) {
            asyncThread = Thread.currentThread();
            asyncDone.countDown();
        }

        public void onEvent(Pong pong) {
            received.add(pong);
        }
    }

    private final Subscriber subscriber = new Subscriber();

    @After
    public void tearDown() {
        EventBus.unregister(subscriber);
        EventBus.removeStickyEvent(Pong.class);
    }

    @Test
    public void deliversByThreadMode() throws Exception {
        EventBus.register(subscriber);
        EventBus.register(subscriber);
        Thread poster = new Thread(() -> EventBus.post(new Ping()));
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, subscriber.received.size());
        assertSame(poster, subscriber.postingThread);
        assertSame(Looper.getMainLooper().getThread(), subscriber.mainThread);
        assertTrue(subscriber.asyncDone.await(5, TimeUnit.SECONDS));
        assertNotSame(poster, subscriber.asyncThread);
    }

    @Test
    public void replaysStickyEventsOnRegisterUntilRemoved() {
        Pong pong = new Pong();
        EventBus.postSticky(pong);
        EventBus.register(subscriber);
        assertEquals(1, subscriber.received.size());
        assertSame(pong, subscriber.received.get(0));

        EventBus.unregister(subscriber);
        assertTrue(EventBus.removeStickyEvent(pong));
        EventBus.register(subscriber);
        assertEquals(1, subscriber.received.size());
    }

    @Test
    public void toleratesSubscribersWithoutHandlers() {
        Object plain = new Object();
        EventBus.register(plain);
        EventBus.post(new Ping());
        EventBus.unregister(plain);
    }
}
