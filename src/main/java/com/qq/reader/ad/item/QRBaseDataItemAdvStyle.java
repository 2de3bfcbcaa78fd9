package com.qq.reader.ad.item;

/**
 * Base of the app's external ad item styles (DataItemExternalAdvStyle13 to 16), which add no members of
 * their own; no caller asks any member of it.
 */
public class QRBaseDataItemAdvStyle {
}
