package com.qq.reader;

/**
 * The reader's side of the login client, handed to
 * {@link com.qq.reader.login.client.impl.LoginClientInitializer#init} when the read page first
 * asks for a login.
 */
public class ReaderLoginDelegate {
}
