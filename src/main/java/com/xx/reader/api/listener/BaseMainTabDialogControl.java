/*
 * Empty marker interface; it declares no methods.
 */
package com.xx.reader.api.listener;

public interface BaseMainTabDialogControl {
}
