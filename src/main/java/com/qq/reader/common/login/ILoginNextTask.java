/*
 * Callback that receives an integer return code for the next step.
 */
package com.qq.reader.common.login;

public interface ILoginNextTask {
    void onNextStep(int returnCode);
}
