/*
 * Callbacks through which PacketPayWorker reports a packet payment's success or failure.
 */
package com.qq.reader.cservice.buy.packet;

public interface PacketPayListener {
    void onPaySuccess(PacketPayResult packetPayResult);

    void onPayFailed(PacketPayResult packetPayResult);
}
