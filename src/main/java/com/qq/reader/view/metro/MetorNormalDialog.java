/*
 * An empty concrete subclass of the abstract metro dialog that adds no behavior of its own.
 */
package com.qq.reader.view.metro;

public class MetorNormalDialog extends MetroAbsBaseDialog {

}
