/*
 * Carries a set of string, integer and boolean queries, plus a few setters, across an Android
 * Binder boundary between two processes. A service extends Stub, whose onTransact turns each
 * incoming transaction code into a call on the matching method and writes the result into the
 * reply parcel. A client goes through Proxy, which packs the call into a parcel, sends it to the
 * remote binder through OaidMonitor, and reads back either the result or a thrown exception. If
 * the transaction is not handled, the client falls back to the shared default implementation when
 * one has been set. Both sides depend on the same descriptor string and the same transaction
 * numbering, so they must change together.
 */
package com.qq.reader.common.web.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

/**
 * The order of these methods matches the TRANSACTION_ constants in Stub. Inserting or reordering a
 * method here without renumbering those constants would route calls to the wrong handler.
 */
public interface IGameAidlInterface extends IInterface {

  int getCountByKey(String key) throws RemoteException;

  int getFlagByKey(String key) throws RemoteException;

  String getAaid() throws RemoteException;

  String getImei() throws RemoteException;

  String getOaid() throws RemoteException;

  String getDeviceId() throws RemoteException;

  String getUdid() throws RemoteException;

  String getAppId() throws RemoteException;

  int getErrorCode() throws RemoteException;

  int getResultCode() throws RemoteException;

  int getStatus() throws RemoteException;

  void setFlag(int flag) throws RemoteException;

  void setMode(int type) throws RemoteException;

  boolean isSupported() throws RemoteException;

  void init() throws RemoteException;

  boolean isTrackingLimited() throws RemoteException;

  boolean isEnabled() throws RemoteException;

  void reset() throws RemoteException;

  String getSdkVersion() throws RemoteException;

  String getVaid() throws RemoteException;

  String getChannel() throws RemoteException;

  String getOaidToken() throws RemoteException;

  String getValueByKey(String key) throws RemoteException;


  /**
   * This is the service-side base class. A concrete service extends it and supplies every
   * interface method, and Binder delivers incoming calls to onTransact on a binder thread.
   */
  abstract class Stub extends Binder implements IGameAidlInterface {

    public Stub() {
      // Registering the descriptor lets queryLocalInterface in the same process return this object
      // directly instead of a proxy.
      attachInterface(this, "com.qq.reader.common.web.aidl.IGameAidlInterface");
    }

    /**
     * Returns the static Proxy.defaultImpl field, which is shared by all proxies and stays null
     * until something assigns it.
     */
    public static IGameAidlInterface getDefaultImpl() {
      return Proxy.defaultImpl;
    }

    @Override
    public IBinder asBinder() {
      // The stub is itself the Binder, so it hands out itself.
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Each case follows the same order: check the token, read the arguments, call the method,
      // then write the no-exception header followed by the result.
      switch (code) {
        case INTERFACE_TRANSACTION:
          // This transaction answers with the descriptor and skips the token check, so a caller
          // can ask which interface the binder implements.
          reply.writeString("com.qq.reader.common.web.aidl.IGameAidlInterface");
          return true;
        case TRANSACTION_getCountByKey:
          // enforceInterface throws a SecurityException when the token at the start of data is not
          // this descriptor, so a parcel built for another interface never reaches the method.
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _arg0;
          // Arguments are read in the same order the proxy wrote them. A string that was written
          // as null arrives as null.
          _arg0 = data.readString();
          int _result = this.getCountByKey(_arg0);
          // The header has to come before the result, because the proxy calls readException before
          // it reads the value.
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        case TRANSACTION_getFlagByKey:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _arg1;
          _arg1 = data.readString();
          int _result1 = this.getFlagByKey(_arg1);
          reply.writeNoException();
          reply.writeInt(_result1);
          return true;
        case TRANSACTION_getAaid:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _result2 = this.getAaid();
          reply.writeNoException();
          reply.writeString(_result2);
          return true;
        case TRANSACTION_getImei:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _result3 = this.getImei();
          reply.writeNoException();
          reply.writeString(_result3);
          return true;
        case TRANSACTION_getOaid:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _result4 = this.getOaid();
          reply.writeNoException();
          reply.writeString(_result4);
          return true;
        case TRANSACTION_getDeviceId:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _result5 = this.getDeviceId();
          reply.writeNoException();
          reply.writeString(_result5);
          return true;
        case TRANSACTION_getUdid:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _result6 = this.getUdid();
          reply.writeNoException();
          reply.writeString(_result6);
          return true;
        case TRANSACTION_getAppId:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _result7 = this.getAppId();
          reply.writeNoException();
          reply.writeString(_result7);
          return true;
        case TRANSACTION_getErrorCode:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          int _result8 = this.getErrorCode();
          reply.writeNoException();
          reply.writeInt(_result8);
          return true;
        case TRANSACTION_getResultCode:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          int _result9 = this.getResultCode();
          reply.writeNoException();
          reply.writeInt(_result9);
          return true;
        case TRANSACTION_getStatus:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          int _result10 = this.getStatus();
          reply.writeNoException();
          reply.writeInt(_result10);
          return true;
        case TRANSACTION_setFlag:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          int _arg2;
          _arg2 = data.readInt();
          this.setFlag(_arg2);
          // Void methods reply with the header alone, and the caller reads nothing after
          // readException.
          reply.writeNoException();
          return true;
        case TRANSACTION_setMode:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          int _arg3;
          _arg3 = data.readInt();
          this.setMode(_arg3);
          reply.writeNoException();
          return true;
        case TRANSACTION_isSupported:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          boolean _result11 = this.isSupported();
          reply.writeNoException();
          // Booleans travel as an int: true becomes 1 and false becomes 0, so the reading side
          // must convert the int back.
          reply.writeInt(_result11 ? 1 : 0);
          return true;
        case TRANSACTION_init:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          this.init();
          reply.writeNoException();
          return true;
        case TRANSACTION_isTrackingLimited:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          boolean _result12 = this.isTrackingLimited();
          reply.writeNoException();
          reply.writeInt(_result12 ? 1 : 0);
          return true;
        case TRANSACTION_isEnabled:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          boolean _result13 = this.isEnabled();
          reply.writeNoException();
          reply.writeInt(_result13 ? 1 : 0);
          return true;
        case TRANSACTION_reset:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          this.reset();
          reply.writeNoException();
          return true;
        case TRANSACTION_getSdkVersion:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _result14= this.getSdkVersion();
          reply.writeNoException();
          reply.writeString(_result14);
          return true;
        case TRANSACTION_getVaid:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _result15= this.getVaid();
          reply.writeNoException();
          reply.writeString(_result15);
          return true;
        case TRANSACTION_getChannel:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _result16= this.getChannel();
          reply.writeNoException();
          reply.writeString(_result16);
          return true;
        case TRANSACTION_getOaidToken:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _result17= this.getOaidToken();
          reply.writeNoException();
          reply.writeString(_result17);
          return true;
        case TRANSACTION_getValueByKey:
          data.enforceInterface("com.qq.reader.common.web.aidl.IGameAidlInterface");
          String _arg4;
          _arg4 = data.readString();
          String _result18= this.getValueByKey(_arg4);
          reply.writeNoException();
          reply.writeString(_result18);
          return true;

      }
      // Codes outside this switch go to Binder's own handling. That handles its built-in codes and
      // otherwise returns false.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * This is the client side, wrapping the remote binder. It overrides only getImei, getOaid and
     * getStatus, which is why it is abstract.
     */
    private abstract static class Proxy implements IGameAidlInterface {

      /**
       * A single static slot used by every proxy as the fallback when a transaction reports that
       * it was not handled.
       */
      public static IGameAidlInterface defaultImpl;
      /**
       * The binder that each call is sent to; asBinder returns it.
       */
      private IBinder remote;

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public String getImei() throws RemoteException {
        String _result;
        try {
          // Both parcels come from Parcel.obtain's pool. The finally block hands them to
          // parcelRecycle on every path, including the early return to the default implementation.
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try {
            // Writes the descriptor token that Stub's enforceInterface checks on the receiving
            // side.
            OaidMonitor.writeParcelToken(_data, "com.qq.reader.common.web.aidl.IGameAidlInterface");
            // The false || prefix leaves the value unchanged. The flags value 0 makes this a
            // two-way call that waits for the reply, and the code is FIRST_CALL_TRANSACTION + 3,
            // which is 4 because FIRST_CALL_TRANSACTION is 1.
            boolean _handled = false || OaidMonitor.binderTransact(remote, Stub.TRANSACTION_getImei, _data, _reply, 0);
            // The default implementation is consulted only when the transaction was not handled
            // and a default has been set. Otherwise the reply parcel is read as usual.
            if (!_handled && getDefaultImpl() != null) {
              return getDefaultImpl().getImei();
            }
            // readException throws the exception the service wrote, if any. Otherwise it consumes
            // the header, leaving the result next in the reply.
            _reply.readException();
            // The read type must match the writeString in Stub's TRANSACTION_getImei case, or the
            // value will be misread.
            _result = _reply.readString();
          } finally {
            OaidMonitor.parcelRecycle(_reply);
            OaidMonitor.parcelRecycle(_data);
          }
        } catch (Throwable t) {
          // Any exception is rethrown unchanged, so it reaches the caller exactly as thrown.
          throw t;
        }
        return _result;
      }

      @Override
      public String getOaid() throws RemoteException {
        // Uses the same sequence as getImei, with only the transaction code changed.
        String _result;
        try {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try {
            OaidMonitor.writeParcelToken(_data, "com.qq.reader.common.web.aidl.IGameAidlInterface");
            boolean _handled = false || OaidMonitor.binderTransact(remote, Stub.TRANSACTION_getOaid, _data, _reply, 0);
            if (!_handled && getDefaultImpl() != null) {
              return getDefaultImpl().getOaid();
            }
            _reply.readException();
            _result = _reply.readString();
          } finally {
            OaidMonitor.parcelRecycle(_reply);
            OaidMonitor.parcelRecycle(_data);
          }
        } catch (Throwable t) {
          throw t;
        }
        return _result;
      }

      @Override
      public int getStatus() throws RemoteException {
        int _result;
        try {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try {
            OaidMonitor.writeParcelToken(_data, "com.qq.reader.common.web.aidl.IGameAidlInterface");
            boolean _handled = false || OaidMonitor.binderTransact(remote, Stub.TRANSACTION_getStatus, _data, _reply, 0);
            if (!_handled && getDefaultImpl() != null) {
              return getDefaultImpl().getStatus();
            }
            _reply.readException();
            // Uses readInt because Stub answers TRANSACTION_getStatus with writeInt.
            _result = _reply.readInt();
          } finally {
            OaidMonitor.parcelRecycle(_reply);
            OaidMonitor.parcelRecycle(_data);
          }
        } catch (Throwable t) {
          throw t;
        }
        return _result;
      }

    }

    /**
     * Each code is FIRST_CALL_TRANSACTION plus the method's position in the interface, counting
     * from 0. For example, getValueByKey is the 23rd method and gets offset 22. Proxy and Stub
     * must both use these same constants.
     */
    static final int TRANSACTION_getCountByKey = (FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getFlagByKey = (FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getAaid = (FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getImei = (FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getOaid = (FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getDeviceId = (FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getUdid = (FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getAppId = (FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_getErrorCode = (FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_getResultCode = (FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_getStatus = (FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_setFlag = (FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_setMode = (FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_isSupported = (FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_init = (FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_isTrackingLimited = (FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_isEnabled = (FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_reset = (FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_getSdkVersion = (FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_getVaid = (FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_getChannel = (FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_getOaidToken = (FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_getValueByKey = (FIRST_CALL_TRANSACTION + 22);
  }

  /**
   * An implementation with no behaviour: every method returns null, 0 or false, or does nothing.
   * It can be assigned as the fallback for unhandled transactions.
   */
  class Default implements IGameAidlInterface {

    @Override
    public IBinder asBinder() {
      // Returns null, so no binder stands behind this object.
      return null;
    }

    @Override
    public String getImei() throws RemoteException {
      return null;
    }

    @Override
    public String getOaid() throws RemoteException {
      return null;
    }

    @Override
    public int getStatus() throws RemoteException {
      return 0;
    }

    /**
     * Each remaining method follows the same pattern: strings return null, ints return 0, booleans
     * return false, and void methods have empty bodies.
     */
    @Override public int getCountByKey(String key) throws RemoteException { return 0; }
    @Override public int getFlagByKey(String key) throws RemoteException { return 0; }
    @Override public String getAaid() throws RemoteException { return null; }
    @Override public String getDeviceId() throws RemoteException { return null; }
    @Override public String getUdid() throws RemoteException { return null; }
    @Override public String getAppId() throws RemoteException { return null; }
    @Override public int getErrorCode() throws RemoteException { return 0; }
    @Override public int getResultCode() throws RemoteException { return 0; }
    @Override public void setFlag(int flag) throws RemoteException { }
    @Override public void setMode(int type) throws RemoteException { }
    @Override public boolean isSupported() throws RemoteException { return false; }
    @Override public void init() throws RemoteException { }
    @Override public boolean isTrackingLimited() throws RemoteException { return false; }
    @Override public boolean isEnabled() throws RemoteException { return false; }
    @Override public void reset() throws RemoteException { }
    @Override public String getSdkVersion() throws RemoteException { return null; }
    @Override public String getVaid() throws RemoteException { return null; }
    @Override public String getChannel() throws RemoteException { return null; }
    @Override public String getOaidToken() throws RemoteException { return null; }
    @Override public String getValueByKey(String key) throws RemoteException { return null; }
  }
}
