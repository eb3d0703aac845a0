/*
 * Defines the Binder contract a client process uses to talk to the remote support service:
 * register or unregister a callback, ask for availability, set a support state, and run a command.
 * A client passes the IBinder it received to Stub.asInterface and gets back either the local
 * object or a Proxy. The Proxy writes the interface token and the arguments into a Parcel and
 * calls transact. On the service side, Stub.onTransact checks the token, reads the arguments back
 * in the same order and calls the matching method. Four of the five calls are one-way; only
 * executeCommand waits for a reply carrying its boolean result.
 */
package jp.co.velralio.advop.remotesupport;

public interface IRemoteSupportService extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements jp.co.velralio.advop.remotesupport.IRemoteSupportService {
        /**
         * Every Proxy call writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both ends must use exactly the same descriptor.
         */
        private static final java.lang.String DESCRIPTOR = "jp.co.velralio.advop.remotesupport.IRemoteSupportService";

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION, so executeCommand is
         * FIRST_CALL_TRANSACTION + 4. Proxy and onTransact both use these constants, and
         * renumbering one side alone would route calls to the wrong method.
         */
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getRemoteServiceAvailability = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_setSupportState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_executeCommand = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            // attachInterface registers this object under the descriptor so that
            // queryLocalInterface can find it, which lets asInterface hand callers in the same
            // process the object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static jp.co.velralio.advop.remotesupport.IRemoteSupportService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns non-null only for a local Binder with this descriptor
            // attached. For a binder from another process it returns null, and the binder is
            // wrapped in a new Proxy below.
            android.os.IInterface iin = (android.os.IInterface) obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof jp.co.velralio.advop.remotesupport.IRemoteSupportService))) {
                return ((jp.co.velralio.advop.remotesupport.IRemoteSupportService) iin);
            }
            return new jp.co.velralio.advop.remotesupport.IRemoteSupportService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION is the system query for the descriptor, and the reply
                    // is the descriptor string alone.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // enforceInterface reads the token written by writeInterfaceToken and throws
                    // on a mismatch, so a parcel meant for another interface is rejected before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback _arg0;
                    // A null binder in the parcel becomes a null callback because asInterface
                    // returns null for null, and the implementation receives that null unchanged.
                    _arg0 = jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback.Stub
                            .asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback _arg0;
                    _arg0 = jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback.Stub
                            .asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    return true;
                }
                case TRANSACTION_getRemoteServiceAvailability: {
                    data.enforceInterface(DESCRIPTOR);
                    this.getRemoteServiceAvailability();
                    return true;
                }
                case TRANSACTION_setSupportState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Reads the single int written by Proxy.setSupportState; the reads here must
                    // follow the writer's order exactly.
                    _arg0 = data.readInt();
                    this.setSupportState(_arg0);
                    return true;
                }
                case TRANSACTION_executeCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.executeCommand(_arg0);
                    // writeNoException must come before the result so that the proxy's
                    // readException finds the status header first. The boolean then travels as 1
                    // or 0.
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which handles the system codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements jp.co.velralio.advop.remotesupport.IRemoteSupportService {
            /**
             * mRemote is the binder of the other process, and every call this Proxy makes goes
             * through it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerCallback(
                    jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of being dereferenced.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // FLAG_ONEWAY with a null reply parcel makes the call asynchronous. transact
                    // returns without waiting, and an exception thrown in the service never
                    // reaches this caller.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Parcels come from a pool through obtain. Recycling in finally returns the
                    // parcel even when transact throws RemoteException.
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(
                    jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getRemoteServiceAvailability() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRemoteServiceAvailability, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setSupportState(int state) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setSupportState, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public boolean executeCommand(java.lang.String command)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    // Flags 0 make this a blocking call: the thread waits until the service has
                    // run executeCommand and filled _reply.
                    mRemote.transact(Stub.TRANSACTION_executeCommand, _data, _reply, 0);
                    // readException rethrows an exception that the service wrote into the reply.
                    // Otherwise it skips the status header so that readInt gets the result, and
                    // any nonzero int means true.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Both parcels go back to the pool even if transact or readException throws,
                    // in which case no result is returned.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public void registerCallback(jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback callback)
            throws android.os.RemoteException;

    public void unregisterCallback(jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback callback)
            throws android.os.RemoteException;

    public void getRemoteServiceAvailability() throws android.os.RemoteException;

    public void setSupportState(int state) throws android.os.RemoteException;

    /**
     * The only method of this contract that returns a value, and so the only one whose caller
     * blocks until the service has finished.
     */
    public boolean executeCommand(java.lang.String command) throws android.os.RemoteException;
}
