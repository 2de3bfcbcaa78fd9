/*
 * Declares SimpleDetailPreloader as a class with no members.
 */
package com.qq.reader.preload

class SimpleDetailPreloader {
}
