/*
 * Gives access to the special line an implementing object carries.
 */
package com.ixlefen.reader.engine.repage.insert;

public interface SpecialLineInfoWrapper {
    QTextSpecialLineInfo getSpecialLineInfo();
}
