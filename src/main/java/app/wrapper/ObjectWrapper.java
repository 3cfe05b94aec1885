/*
 * Declares a Binder interface identified by a fixed descriptor string. Stub registers itself under
 * that descriptor, and asInterface turns an IBinder into an ObjectWrapper: it reuses the local
 * object when one is registered and otherwise wraps the binder in ObjectWrapperProxy.
 */
package app.wrapper;

import android.os.IBinder;
import android.os.IInterface;

import binder.BaseStub;

public interface ObjectWrapper extends IInterface {
    
    public static class Stub extends BaseStub implements ObjectWrapper {

        public Stub() {
            // attachInterface makes queryLocalInterface return this Stub for the same descriptor.
            attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
        }
        
        // Returns the local implementation if the binder lives in this process, else a proxy.
        public static ObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) queryLocalInterface;
            }
            return new ObjectWrapperProxy(iBinder);
        }
    }
}
