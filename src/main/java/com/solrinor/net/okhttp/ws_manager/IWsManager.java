/*
 * Contract for a WebSocket connection manager: start or stop connecting, track an integer status,
 * and send text or binary messages with boolean results.
 */
package com.solrinor.net.okhttp.ws_manager;

import okhttp3.WebSocket;

import okio.ByteString;

public interface IWsManager {
  WebSocket getWebSocket();

  void setCurrentStatus(int currentStatus);

  void startConnect();

  void stopConnect();

  boolean isWsConnected();

  int getCurrentStatus();

  boolean sendMessage(String msg);

  boolean sendMessage(ByteString byteString);
}
