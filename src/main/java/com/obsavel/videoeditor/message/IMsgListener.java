package com.obsavel.videoeditor.message;

/**
 * Receives the messages that EventDispatcher delivers for the ids it was registered under.
 */
public interface IMsgListener {
    void handleMsg(MyMsg message);
}
