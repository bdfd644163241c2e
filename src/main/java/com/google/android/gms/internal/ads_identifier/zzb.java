/*
 * A Binder subclass that also implements IInterface, with both asBinder and onTransact overridden
 * to throw NoSuchMethodError, so any transaction delivered to it or request for its binder fails.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import unnamed.BinderDelegate;

public class zzb
        extends Binder
        implements IInterface {
    private static BinderDelegate instance;

    // Not implemented in this build.
    @Override
    public IBinder asBinder() {
        throw new NoSuchMethodError();
    }

    // Not implemented in this build.
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        throw new NoSuchMethodError();
    }
}
