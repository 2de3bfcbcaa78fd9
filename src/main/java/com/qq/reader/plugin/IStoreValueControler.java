package com.qq.reader.plugin;

/**
 * The store-value (book coin) side that a plugin handler is given with its plugin, for plugins that are
 * bought; the handlers of the tree only hand it on.
 */
public interface IStoreValueControler {
}
