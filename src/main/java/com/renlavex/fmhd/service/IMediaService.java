/*
 * Declares a Binder remote interface for controlling media playback, together with both ends of
 * its wire protocol. A client turns an IBinder into this interface with Stub.asInterface. It gets
 * either the local Stub itself, or a Proxy that packs each call's arguments into a Parcel and
 * sends them with transact. On the serving side, Stub.onTransact reads the same fields in the same
 * order, calls the matching method that a subclass implements, and writes the result or exception
 * into the reply. The two ends agree only through the descriptor string, the transaction codes and
 * the argument order, so all three must change together.
 */
package com.renlavex.fmhd.service;

import android.os.IBinder;

public interface IMediaService extends android.os.IInterface {
    public long getCurrentTime() throws android.os.RemoteException;

    public long getMediaDuration() throws android.os.RemoteException;

    public int getCurrentPosition() throws android.os.RemoteException;

    public void setSeekToTime(int currentTime) throws android.os.RemoteException;

    /**
     * The five arguments go over the wire in declaration order: an int, three strings, then an
     * int; Parcel strings may be null.
     */
    public void startFmMediaPlayerActivity(int id, java.lang.String picpath, java.lang.String title, java.lang.String desctext, int position) throws android.os.RemoteException;

    /**
     * Through a Proxy, the list is sent and then overwritten with the list the serving side writes
     * back, so an implementation that edits the list also changes the caller's list.
     */
    public void actionPlay(
            java.util.List<java.lang.String> mediaPathList, int mediaPosition)
            throws android.os.RemoteException;

    public void actionResume(
            java.util.List<java.lang.String> mediaPathList, int mediaPosition)
            throws android.os.RemoteException;

    public void actionNext(
            java.util.List<java.lang.String> mediaPathList, int mediaPosition)
            throws android.os.RemoteException;

    public void actionLast(
            java.util.List<java.lang.String> mediaPathList, int mediaPosition)
            throws android.os.RemoteException;

    public void actionPause() throws android.os.RemoteException;

    /**
     * The serving half: a subclass supplies the ten methods, and Binder calls onTransact with each
     * incoming Parcel.
     */
    public static abstract class Stub extends android.os.Binder implements
            com.renlavex.fmhd.service.IMediaService {
        /**
         * Interface token written at the start of every request and checked by enforceInterface;
         * client and server must use the identical string, or enforceInterface throws on every
         * call.
         */
        private static final java.lang.String DESCRIPTOR = "com.renlavex.fmhd.service.IMediaService";

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION at offsets 0 to 9, and Proxy and
         * Stub read the same table; inserting a method in the middle shifts every later code.
         */
        static final int TRANSACTION_getCurrentTime = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getMediaDuration = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setSeekToTime = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_startFmMediaPlayerActivity = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_actionPlay = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_actionResume = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_actionNext = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_actionLast = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_actionPause = IBinder.FIRST_CALL_TRANSACTION + 9;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // attachInterface stores this object under DESCRIPTOR, so queryLocalInterface can
            // return it to callers in the same process, and their calls skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * com.renlavex.fmhd.service.IMediaService interface, generating a proxy
         * if needed.
         */
        public static com.renlavex.fmhd.service.IMediaService asInterface(
                android.os.IBinder obj) {
            // A null binder yields null, not a Proxy.
            if ((obj == null)) {
                return null;
            }
            // Returns the Stub registered by its constructor when the binder lives in this
            // process; the instanceof check rejects a different interface registered under the
            // same string.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.renlavex.fmhd.service.IMediaService))) {
                return ((com.renlavex.fmhd.service.IMediaService) iin);
            }
            // Otherwise the binder has no local interface, so every call is marshalled through a
            // new Proxy that wraps it.
            return new com.renlavex.fmhd.service.IMediaService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Runs once per incoming call; for callers in another process it runs on a Binder pool
         * thread, so implementations may run concurrently with the serving object's other threads.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            // Each case first checks the token, then reads arguments in exactly the order the
            // Proxy wrote them, calls the implementation, and writes the success marker before any
            // result.
            switch (code) {
                // The framework's descriptor query carries no token and only needs DESCRIPTOR in
                // the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCurrentTime: {
                    // enforceInterface throws when the token the Proxy wrote differs from
                    // DESCRIPTOR, so a request meant for another interface never reaches
                    // getCurrentTime.
                    data.enforceInterface(DESCRIPTOR);
                    long result = this.getCurrentTime();
                    // The Proxy's readException consumes this marker before it reads the long, so
                    // these two writes must stay in this order.
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getMediaDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = this.getMediaDuration();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getCurrentPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getCurrentPosition();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSeekToTime: {
                    data.enforceInterface(DESCRIPTOR);
                    int currentTime = data.readInt();
                    this.setSeekToTime(currentTime);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startFmMediaPlayerActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads go id, picpath, title, desctext, position, matching the Proxy;
                    // swapping two string reads would silently mix up the fields.
                    int _id = data.readInt();
                    java.lang.String _picpath = data.readString();
                    java.lang.String _title = data.readString();
                    java.lang.String _desctext = data.readString();
                    int _position = data.readInt();
                    this.startFmMediaPlayerActivity(_id, _picpath, _title,
                            _desctext, _position);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_actionPlay: {
                    data.enforceInterface(DESCRIPTOR);
                    // createStringArrayList builds a new ArrayList, or returns null when a null
                    // list was sent, so the implementation never holds the caller's own list
                    // object.
                    java.util.List<java.lang.String> _mediaPathList = data
                            .createStringArrayList();
                    int _mediaPosition = data.readInt();
                    this.actionPlay(_mediaPathList, _mediaPosition);
                    reply.writeNoException();
                    // Writing the list back after the call lets the Proxy copy any changes into
                    // the caller's list; resume, next and last below do the same.
                    reply.writeStringList(_mediaPathList);
                    return true;
                }
                case TRANSACTION_actionResume: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _mediaPathList = data
                            .createStringArrayList();
                    int _mediaPosition = data.readInt();
                    this.actionResume(_mediaPathList, _mediaPosition);
                    reply.writeNoException();
                    reply.writeStringList(_mediaPathList);
                    return true;
                }
                case TRANSACTION_actionNext: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _mediaPathList = data
                            .createStringArrayList();
                    int _mediaPosition = data.readInt();
                    this.actionNext(_mediaPathList, _mediaPosition);
                    reply.writeNoException();
                    reply.writeStringList(_mediaPathList);
                    return true;
                }
                case TRANSACTION_actionLast: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _mediaPathList = data
                            .createStringArrayList();
                    int _mediaPosition = data.readInt();
                    this.actionLast(_mediaPathList, _mediaPosition);
                    reply.writeNoException();
                    reply.writeStringList(_mediaPathList);
                    return true;
                }
                case TRANSACTION_actionPause: {
                    data.enforceInterface(DESCRIPTOR);
                    this.actionPause();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed above go to Binder.onTransact, which handles the framework's own
            // codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The client half: each interface call becomes one two-way transact, so every method
         * blocks until the serving side's onTransact returns.
         */
        static private class Proxy implements
                com.renlavex.fmhd.service.IMediaService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the wrapped remote binder, not this object, so handing the Proxy on
                // through another parcel passes the remote reference itself.
                return mRemote;
            }

            /**
             * Not part of IMediaService; it reports the token this Proxy writes on every request.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public long getCurrentTime() throws android.os.RemoteException {
                // Both parcels come from Parcel's pool; the finally block returns them even when
                // transact or readException throws, so a failing call leaks neither.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    // The token must come first, because the Stub calls enforceInterface before
                    // reading anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call: transact waits for the reply, and throws
                    // RemoteException if the remote process has died.
                    mRemote.transact(Stub.TRANSACTION_getCurrentTime, _data,
                            _reply, 0);
                    // Rethrows an exception the Stub wrote in place of the success marker; the
                    // long is read only after this check passes.
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getMediaDuration() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMediaDuration, _data,
                            _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getCurrentPosition() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentPosition,
                            _data, _reply, 0);
                    _reply.readException();
                    // The index comes back as a 32-bit int, unlike the two long getters above.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setSeekToTime(int currentTime)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(currentTime);
                    mRemote.transact(Stub.TRANSACTION_setSeekToTime, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startFmMediaPlayerActivity(int id,
                    java.lang.String picpath, java.lang.String title,
                    java.lang.String desctext, int position)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Written in the order the Stub reads them: id, picpath, title, desctext,
                    // position.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeString(picpath);
                    _data.writeString(title);
                    _data.writeString(desctext);
                    _data.writeInt(position);
                    mRemote.transact(Stub.TRANSACTION_startFmMediaPlayerActivity, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void actionPlay(
                    java.util.List<java.lang.String> mediaPathList,
                    int mediaPosition) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList records the size, or a null marker, and then each string;
                    // the Stub rebuilds the list with createStringArrayList.
                    _data.writeStringList(mediaPathList);
                    _data.writeInt(mediaPosition);
                    mRemote.transact(Stub.TRANSACTION_actionPlay, _data, _reply,
                            0);
                    _reply.readException();
                    // readStringList overwrites mediaPathList in place, growing or shrinking it to
                    // match the echoed list. The caller's list must therefore be mutable: an
                    // unmodifiable list throws here, after the remote action has already run.
                    _reply.readStringList(mediaPathList);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void actionResume(
                    java.util.List<java.lang.String> mediaPathList,
                    int mediaPosition) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(mediaPathList);
                    _data.writeInt(mediaPosition);
                    mRemote.transact(Stub.TRANSACTION_actionResume, _data,
                            _reply, 0);
                    _reply.readException();
                    _reply.readStringList(mediaPathList);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void actionNext(
                    java.util.List<java.lang.String> mediaPathList,
                    int mediaPosition) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(mediaPathList);
                    _data.writeInt(mediaPosition);
                    mRemote.transact(Stub.TRANSACTION_actionNext, _data,
                            _reply, 0);
                    _reply.readException();
                    _reply.readStringList(mediaPathList);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void actionLast(
                    java.util.List<java.lang.String> mediaPathList,
                    int mediaPosition) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(mediaPathList);
                    _data.writeInt(mediaPosition);
                    mRemote.transact(Stub.TRANSACTION_actionLast, _data,
                            _reply, 0);
                    _reply.readException();
                    _reply.readStringList(mediaPathList);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void actionPause() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, and nothing beyond the exception header is read
                    // back.
                    mRemote.transact(Stub.TRANSACTION_actionPause, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
