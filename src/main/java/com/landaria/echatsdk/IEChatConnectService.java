/*
 * Defines a Binder interface for driving a chat connection from another process. Callers pass a
 * binder to Stub.asInterface. A binder in the same process comes back as the object itself, and
 * any other binder is wrapped in a Proxy. Each Proxy method writes DESCRIPTOR and any string
 * arguments into a Parcel, makes a blocking transact with one of 23 codes, then reads the
 * exception header and any result. Stub.onTransact mirrors this on the receiving side. It checks
 * the token, reads the arguments in the same order, calls the implementation and writes the header
 * and result back. Both sides must agree on the codes, argument order and result encoding.
 */
package com.landaria.echatsdk;

import android.os.Binder;
import android.os.Parcel;

/**
 * Every method is declared to throw RemoteException, which covers failures of the cross-process
 * call as well as exceptions rethrown by reply.readException.
 */
public interface IEChatConnectService extends android.os.IInterface
{
    /**
     * The receiving-side base: a service subclasses it and implements the interface methods, and
     * binder calls arrive through onTransact.
     */
    static abstract class Stub extends Binder implements IEChatConnectService
    {
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and must stay below
         * LAST_CALL_TRANSACTION. onTransact and every Proxy method use these constants, so
         * renumbering a method means changing only its constant here.
         */
        static final int TRANSACTION_connect = 1;
        /**
         * Codes 2 to 23 follow one per method. The numbers need not follow the order in which
         * methods are declared in the interface.
         */
        static final int TRANSACTION_disconnect = 2;
        static final int TRANSACTION_pause = 3;
        static final int TRANSACTION_resume = 4;
        static final int TRANSACTION_isConnected = 5;
        static final int TRANSACTION_isRunning = 6;
        static final int TRANSACTION_getStatus = 7;
        static final int TRANSACTION_isReady = 8;
        static final int TRANSACTION_reset = 9;
        static final int TRANSACTION_startSession = 10;
        static final int TRANSACTION_registerChatAction = 11;
        static final int TRANSACTION_sendMessage = 12;
        static final int TRANSACTION_restart = 13;
        static final int TRANSACTION_getUnreadMessage = 14;
        static final int TRANSACTION_loadPreHistory = 15;
        static final int TRANSACTION_queryTalkIds = 16;
        static final int TRANSACTION_sendVisEvt = 17;
        static final int TRANSACTION_sendMetaData = 18;
        static final int TRANSACTION_init = 19;
        static final int TRANSACTION_stop = 20;
        static final int TRANSACTION_resendFile = 21;
        static final int TRANSACTION_refresh = 22;
        static final int TRANSACTION_registerListener = 23;
        /**
         * Every enforceInterface and writeInterfaceToken call passes this same text. If the two
         * sides differ, enforceInterface throws a SecurityException and the call fails.
         */
        private static final String DESCRIPTOR = "com.landaria.echatsdk.IEChatConnectService";

        /**
         * attachInterface records this object under DESCRIPTOR. That is what lets
         * queryLocalInterface in asInterface find it when caller and service share a process.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Picks a calling path by where the binder lives. A null binder gives null. A binder
         * attached locally under DESCRIPTOR is returned as itself, so calls run directly with no
         * parceling. Any other binder gets a new Proxy.
         */
        public static IEChatConnectService asInterface(android.os.IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            else
            {
                android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                // A local interface of some other type is also routed through a Proxy, so the cast
                // below only ever sees an IEChatConnectService.
                if ((iin == null) || (!(iin instanceof IEChatConnectService)))
                {
                    return new IEChatConnectService.Stub.Proxy(binder);
                }
                else
                {
                    return ((IEChatConnectService)iin);
                }
            }
        }
        
        @Override
        public android.os.IBinder asBinder()
        {
            // The stub is its own binder, so the same object is handed out as the IBinder.
            return this;
        }
        
        /**
         * Returns true for every code this interface handles. Each case reads its arguments in the
         * order the Proxy wrote them and calls the implementation. It writes writeNoException
         * before any result, because the Proxy calls readException first and only then reads the
         * value.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
          throws android.os.RemoteException
        {
            switch (code) {
                case TRANSACTION_connect:
                    // enforceInterface checks the token written by the Proxy before anything else
                    // is read from the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    this.connect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface(DESCRIPTOR);
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pause:
                    data.enforceInterface(DESCRIPTOR);
                    this.pause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resume:
                    data.enforceInterface(DESCRIPTOR);
                    this.resume();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isConnected:
                    data.enforceInterface(DESCRIPTOR);
                    boolean connected = this.isConnected();
                    reply.writeNoException();
                    // Booleans travel as ints. For example, true is written as 1, and the Proxy
                    // turns any non-zero int back into true.
                    reply.writeInt(connected ? 1 : 0);
                    return true;
                case TRANSACTION_isRunning:
                    data.enforceInterface(DESCRIPTOR);
                    boolean running = this.isRunning();
                    reply.writeNoException();
                    reply.writeInt(running ? 1 : 0);
                    return true;
                case TRANSACTION_getStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int status = this.getStatus();
                    reply.writeNoException();
                    // The int status is written as is after the exception header, and the Proxy
                    // reads it back with readInt.
                    reply.writeInt(status);
                    return true;
                case TRANSACTION_isReady:
                    data.enforceInterface(DESCRIPTOR);
                    boolean ready = this.isReady();
                    reply.writeNoException();
                    reply.writeInt(ready ? 1 : 0);
                    return true;
                case TRANSACTION_reset:
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startSession:
                    data.enforceInterface(DESCRIPTOR);
                    // The one argument is read with readString, matching the single writeString in
                    // Proxy.startSession.
                    this.startSession(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerChatAction:
                    data.enforceInterface(DESCRIPTOR);
                    // The action string is read, passed on, and the returned boolean is encoded as
                    // 1 or 0.
                    boolean registered = this.registerChatAction(data.readString());
                    reply.writeNoException();
                    reply.writeInt(registered ? 1 : 0);
                    return true;
                case TRANSACTION_sendMessage:
                    data.enforceInterface(DESCRIPTOR);
                    this.sendMessage(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_restart:
                    data.enforceInterface(DESCRIPTOR);
                    this.restart();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getUnreadMessage:
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is written after the exception header, so the caller gets back only
                    // success or an exception.
                    this.getUnreadMessage();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_loadPreHistory:
                    data.enforceInterface(DESCRIPTOR);
                    // baseTalkId is read first, then talkType. Swapping the reads would swap the
                    // two arguments without any error.
                    this.loadPreHistory(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryTalkIds:
                    data.enforceInterface(DESCRIPTOR);
                    this.queryTalkIds();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendVisEvt:
                    data.enforceInterface(DESCRIPTOR);
                    this.sendVisEvt();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendMetaData:
                    data.enforceInterface(DESCRIPTOR);
                    this.sendMetaData();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_init:
                    data.enforceInterface(DESCRIPTOR);
                    this.init();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resendFile:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the single JSON string that Proxy.resendFile wrote after the token.
                    this.resendFile(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_refresh:
                    data.enforceInterface(DESCRIPTOR);
                    this.refresh();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a plain string, written by Proxy.registerListener.
                    this.registerListener(data.readString());
                    reply.writeNoException();
                    return true;
                // INTERFACE_TRANSACTION skips enforceInterface and breaks out of the switch to the
                // code below, which answers with DESCRIPTOR alone.
                case INTERFACE_TRANSACTION:
                    break;
                default:
                    // Codes outside this interface go to Binder.onTransact, which handles its own
                    // system codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
            // Reached only from the INTERFACE_TRANSACTION case: every other case returns inside
            // the switch.
            reply.writeString(DESCRIPTOR);
            return true;
        }
        
        /**
         * The calling side for a binder in another process. Every method obtains two parcels and
         * transacts with flags 0, so it waits for the reply. It then calls readException before
         * reading any result. Both parcels are recycled whether the call returns normally or
         * throws.
         */
        private static class Proxy implements IEChatConnectService
        {
            /**
             * The binder all calls are sent through. It is set once in the constructor and never
             * replaced.
             */
            private android.os.IBinder remote;
            
            Proxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }
            
            @Override
            public android.os.IBinder asBinder()
            {
                // Returns the wrapped remote binder, not the proxy, so it is the same object that
                // was given to asInterface.
                return this.remote;
            }
            
            @Override
            public void queryTalkIds()
              throws android.os.RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a normal two-way call: transact returns only after the other
                    // side has filled the reply.
                    this.remote.transact(Stub.TRANSACTION_queryTalkIds, data, reply, 0);
                    // If the service side wrote an exception, readException throws it here.
                    // Otherwise it consumes the header so that the next read starts at the result.
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                // Reached only on success. Each parcel is recycled once on each path, never twice.
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void connect()
              throws android.os.RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 1; only the interface token is sent, matching case 1, which reads
                    // nothing after enforceInterface.
                    this.remote.transact(Stub.TRANSACTION_connect, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void disconnect()
              throws android.os.RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends code 2 with no arguments; the reply holds only the exception header.
                    this.remote.transact(Stub.TRANSACTION_disconnect, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void sendVisEvt()
              throws android.os.RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 17, again with no arguments and no result beyond the header.
                    this.remote.transact(Stub.TRANSACTION_sendVisEvt, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public int getStatus()
              throws android.os.RemoteException
            {
                int status;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    // Read after readException, so the value is the int written by case 7 and
                    // never the exception header.
                    status = reply.readInt();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
                return status;
            }
            
            /**
             * Not part of the interface. It gives the same DESCRIPTOR text that every call writes
             * as its token.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            
            @Override
            public boolean registerChatAction(String action)
              throws android.os.RemoteException
            {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The action string follows the token, matching the single readString in case
                    // 11.
                    data.writeString(action);
                    this.remote.transact(Stub.TRANSACTION_registerChatAction, data, reply, 0);
                    reply.readException();
                    // Any non-zero int means true. For example, the 1 written by case 11 for a
                    // true result comes back as true, and 0 comes back as false.
                    if (reply.readInt() != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
                return result;
            }
            
            @Override
            public void init()
              throws android.os.RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 19 with no arguments; the call returns once the service side's init has
                    // returned.
                    this.remote.transact(Stub.TRANSACTION_init, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public boolean isConnected()
              throws android.os.RemoteException
            {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_isConnected, data, reply, 0);
                    reply.readException();
                    // Case 5 writes 1 or 0, and this test maps them back to true or false.
                    if (reply.readInt() != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
                return result;
            }
            
            @Override
            public boolean isReady()
              throws android.os.RemoteException
            {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_isReady, data, reply, 0);
                    reply.readException();
                    // Decoded the same way for code 8: non-zero is true.
                    if (reply.readInt() != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
                return result;
            }
            
            @Override
            public boolean isRunning()
              throws android.os.RemoteException
            {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_isRunning, data, reply, 0);
                    reply.readException();
                    // Decoded the same way for code 6.
                    if (reply.readInt() != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
                return result;
            }
            
            @Override
            public void pause()
              throws android.os.RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 3; the parcel carries only the token.
                    this.remote.transact(Stub.TRANSACTION_pause, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void refresh()
              throws android.os.RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 22, with no arguments and no result.
                    this.remote.transact(Stub.TRANSACTION_refresh, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void registerListener(String listener)
              throws android.os.RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a string, so only text crosses the process boundary; case 23
                    // reads it with readString.
                    data.writeString(listener);
                    this.remote.transact(Stub.TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void sendMetaData()
              throws android.os.RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 18, with no arguments after the token.
                    this.remote.transact(Stub.TRANSACTION_sendMetaData, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void sendMessage(String json)
              throws android.os.RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 12; the message's JSON is the only value after the token.
                    data.writeString(json);
                    this.remote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void reset()
              throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 9; only the token is sent, and the reply is checked for an exception.
                    this.remote.transact(Stub.TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void resume()
              throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 4, with no arguments and no result.
                    this.remote.transact(Stub.TRANSACTION_resume, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void loadPreHistory(String baseTalkId, String talkType)
              throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // baseTalkId must be written before talkType, because case 15 reads them in
                    // this order.
                    data.writeString(baseTalkId);
                    data.writeString(talkType);
                    this.remote.transact(Stub.TRANSACTION_loadPreHistory, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void restart()
              throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 13; the call blocks until the service side's restart returns.
                    this.remote.transact(Stub.TRANSACTION_restart, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void startSession(String sessionId)
              throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A single string follows the token, read by case 10 with readString.
                    data.writeString(sessionId);
                    this.remote.transact(Stub.TRANSACTION_startSession, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void stop()
              throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 20, with no arguments.
                    this.remote.transact(Stub.TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void getUnreadMessage()
              throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 14; the reply carries no data after the exception header, matching case
                    // 14.
                    this.remote.transact(Stub.TRANSACTION_getUnreadMessage, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
            
            @Override
            public void resendFile(String json)
              throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 21; the upload request's JSON is written into the parcel as passed.
                    data.writeString(json);
                    this.remote.transact(Stub.TRANSACTION_resendFile, data, reply, 0);
                    reply.readException();
                } catch (Throwable e) {
                    reply.recycle();
                    data.recycle();
                    throw e;
                }
                reply.recycle();
                data.recycle();
            }
        }
    }
    
    /**
     * The names and types declared here must match both the Proxy overrides and the calls in
     * onTransact. A changed signature needs all three updated, plus the code constant if one is
     * added.
     */
    void queryTalkIds() throws android.os.RemoteException;
    
    void connect() throws android.os.RemoteException;
    
    void disconnect() throws android.os.RemoteException;
    
    void sendVisEvt() throws android.os.RemoteException;
    
    /**
     * The only method that returns an int; it is carried as one readInt after the exception
     * header.
     */
    int getStatus() throws android.os.RemoteException;
    
    /**
     * Returns the boolean that the implementation produced, encoded as 1 or 0 across the call.
     */
    boolean registerChatAction(String action) throws android.os.RemoteException;
    
    void init() throws android.os.RemoteException;
    
    /**
     * Like isReady and isRunning, this is answered with a single int in the reply, where non-zero
     * means true.
     */
    boolean isConnected() throws android.os.RemoteException;
    
    boolean isReady() throws android.os.RemoteException;
    
    boolean isRunning() throws android.os.RemoteException;
    
    void pause() throws android.os.RemoteException;
    
    void refresh() throws android.os.RemoteException;
    
    void registerListener(String listener) throws android.os.RemoteException;
    
    void sendMetaData() throws android.os.RemoteException;
    
    /**
     * The message crosses the process boundary as one JSON string.
     */
    void sendMessage(String json) throws android.os.RemoteException;
    
    void reset() throws android.os.RemoteException;
    
    void resume() throws android.os.RemoteException;
    
    /**
     * Both arguments are strings, sent and read in the order they are declared here.
     */
    void loadPreHistory(String baseTalkId, String talkType) throws android.os.RemoteException;
    
    void restart() throws android.os.RemoteException;
    
    void startSession(String sessionId) throws android.os.RemoteException;
    
    void stop() throws android.os.RemoteException;
    
    /**
     * Declared void, so a remote call returns nothing beyond success or a RemoteException.
     */
    void getUnreadMessage() throws android.os.RemoteException;
    
    /**
     * The upload request is passed as a single JSON string, like sendMessage.
     */
    void resendFile(String json) throws android.os.RemoteException;
}
