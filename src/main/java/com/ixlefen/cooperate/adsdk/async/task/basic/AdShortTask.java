/*
 * Abstract AdIOTask subclass with no members of its own.
 */
package com.ixlefen.cooperate.adsdk.async.task.basic;

public abstract class AdShortTask extends AdIOTask {

}
