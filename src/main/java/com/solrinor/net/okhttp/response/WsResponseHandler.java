/*
 * Adapter for WebSocket events and request results in which every callback is an empty no-op, so
 * subclasses override only the events they need.
 */
package com.solrinor.net.okhttp.response;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public class WsResponseHandler implements RequestListener {
  public void onOpen(Response response) {

  }
  /**
   * Overload that also passes the opened socket, so a subclass can keep it for later sends.
   */
  public void onOpen(WebSocket webSocket, Response response) {

  }

  public void onMessage(String text) {

  }

  public void onMessage(ByteString bytes) {

  }

  public void onReconnect() {

  }

  public void onClosing(int code, String reason) {

  }

  public void onClosed(int code, String reason) {

  }

  public void onFailure(Throwable t, Response response) {

  }

  @Override
  public void requestSuccess(String url, String title, String type, Object obj) {

  }

  @Override
  public void requestFail(String url, String title, int code, String errorMsg) {

  }
}
