/*
 * Declares a subclass of QRBaseDataItemAdvStyle that adds no members of its own.
 */
package com.qq.reader.ad.item

class DataItemExternalAdvStyle14 : QRBaseDataItemAdvStyle()
