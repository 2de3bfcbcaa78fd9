/*
 * Holder class whose only member is an empty nested interface.
 */
package com.qq.reader.common.define;

public class ReaderPageDialogType {

    public interface AddBookShelfDialogNextTask {
    }

}
