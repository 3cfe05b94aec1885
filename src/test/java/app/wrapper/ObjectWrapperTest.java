/*
 * Checks the three results of ObjectWrapper.Stub.asInterface: the stub itself when given a local
 * stub's binder, an ObjectWrapperProxy around any other binder, and null for null.
 */
package app.wrapper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectWrapperTest {
    @Test
    public void asInterfaceGivesTheLocalStubAProxyOrNull() {
        ObjectWrapper.Stub stub = new ObjectWrapper.Stub();
        assertSame(stub, ObjectWrapper.Stub.asInterface(stub.asBinder()));

        // A fresh Binder has no local interface attached, so asInterface wraps it, and the proxy's
        // asBinder returns that same binder.
        Binder remote = new Binder();
        ObjectWrapper proxy = ObjectWrapper.Stub.asInterface(remote);
        assertTrue(proxy instanceof ObjectWrapperProxy);
        assertSame(remote, proxy.asBinder());

        assertNull(ObjectWrapper.Stub.asInterface(null));
    }
}
