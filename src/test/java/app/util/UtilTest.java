/*
 * Checks two helpers under Robolectric: a writer that turns text into log lines under one tag, and
 * two object pools with a capacity of two. ShadowLog captures the log calls, so logged() can
 * compare them as "priority:message" strings.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Priority 3 is Log.DEBUG, so every expected line below is at debug level.
     */
    private static List<String> logged() {
        return ShadowLog.getLogsForTag("tag").stream().map(item -> item.type + ":" + item.msg).collect(Collectors.toList());
    }

    @Test
    public void logWriterLogsEachLineAndHoldsTheRestUntilFlushOrClose() throws Exception {
        LogWriter writer = new LogWriter("tag");
        // The empty line between "one" and "two" logs nothing, and "thr" is held because no
        // newline follows it.
        writer.write("one\n\ntwo\nthr");
        assertEquals(List.of("3:one", "3:two"), logged());
        // Flushing sends the held "thr" as its own line, which is why "ee" logs separately on
        // close instead of joining it as "three".
        writer.flush();
        writer.write("ee");
        writer.close();
        assertEquals(List.of("3:one", "3:two", "3:thr", "3:ee"), logged());
    }

    @Test
    public void poolsHandOutLastInFirstOutAndRefuseWhenFull() {
        // Both pool types run the same script: last in, first out, false when full, and an
        // exception when an object already in the pool is released again.
        for (SimplePool<Object> pool : List.of(new SimplePool<>(2), new SynchronizedPool<>(2))) {
            Object a = new Object(), b = new Object();
            assertNull(pool.acquire());
            assertTrue(pool.release(a));
            assertTrue(pool.release(b));
            assertFalse(pool.release(new Object()));
            // a is already in the full pool, so this throws instead of returning false.
            assertThrows(IllegalStateException.class, () -> pool.release(a));
            assertSame(b, pool.acquire());
            assertSame(a, pool.acquire());
            assertNull(pool.acquire());
        }
        assertThrows(IllegalArgumentException.class, () -> new SimplePool<>(0));
        assertThrows(IllegalArgumentException.class, () -> new SynchronizedPool<>(0));
    }
}
