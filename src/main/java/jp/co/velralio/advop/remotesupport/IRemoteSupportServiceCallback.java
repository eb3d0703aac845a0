/*
 * Defines the one-way Binder callback the service uses to tell a client whether remote support is
 * available and why. The service turns the client's callback binder into an object with
 * Stub.asInterface. Calling notifyRemoteServiceAvailability on the resulting Proxy packs the flag
 * as an int, followed by the reason string, into a Parcel and sends it with FLAG_ONEWAY. The
 * client's Stub.onTransact unpacks the two values in the same order and calls its own
 * implementation.
 */
package jp.co.velralio.advop.remotesupport;

public interface IRemoteSupportServiceCallback extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements
            jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback {
        private static final java.lang.String DESCRIPTOR = "jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback";

        /**
         * The only transaction code of this interface. The Proxy and onTransact both use it, so
         * the two sides stay in step only while they share this constant.
         */
        static final int TRANSACTION_notifyRemoteServiceAvailability = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback asInterface(
                android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback))) {
                return ((jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback) iin);
            }
            // A binder from another process gets a new Proxy on every call, so two results for the
            // same binder are different objects; compare them by asBinder instead.
            return new jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback.Stub.Proxy(obj);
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
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_notifyRemoteServiceAvailability: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The boolean travels as an int. Any nonzero value reads as true, which
                    // matches the 1 or 0 written by the Proxy.
                    _arg0 = (0 != data.readInt());
                    java.lang.String _arg1;
                    // The reason is read after the flag, in the order the Proxy wrote them; a null
                    // reason written with writeString reads back as null.
                    _arg1 = data.readString();
                    this.notifyRemoteServiceAvailability(_arg0, _arg1);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements
                jp.co.velralio.advop.remotesupport.IRemoteSupportServiceCallback {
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
            public void notifyRemoteServiceAvailability(boolean available, java.lang.String reason)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((available) ? (1) : (0)));
                    _data.writeString(reason);
                    // One-way: the sending thread does not wait for the client to handle the
                    // notification, and an exception in the client is not returned to the sender.
                    mRemote.transact(
                            Stub.TRANSACTION_notifyRemoteServiceAvailability,
                            _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void notifyRemoteServiceAvailability(boolean available, java.lang.String reason)
            throws android.os.RemoteException;
}
