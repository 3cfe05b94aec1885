/*
 * Remote-side ObjectWrapper that hands its binder and the shared descriptor to BaseProxy;
 * asInterface creates it.
 */
package app.wrapper;

import android.os.IBinder;

import binder.BaseProxy;

public final class ObjectWrapperProxy extends BaseProxy implements ObjectWrapper {
    ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
