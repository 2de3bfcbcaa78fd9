/*
 * Callback that receives an operation code and an argument as integers.
 */
package com.qq.reader.common.login;

public interface IPluginLoginNextTask {
    void onPluginNextStep(int op, int arg);
}
