/*
 * Abstract AdTask subclass with no members of its own, extended by AdShortTask.
 */
package com.ixlefen.cooperate.adsdk.async.task.basic;

public abstract class AdIOTask extends AdTask {

}
