/*
 * Groups an empty view interface and an empty presenter interface under one contract type.
 */
package com.qq.reader.module.booklist.detail.constract;

public interface BookListDetailContract {
    interface IView {

    }
    interface Presenter {

    }
}
