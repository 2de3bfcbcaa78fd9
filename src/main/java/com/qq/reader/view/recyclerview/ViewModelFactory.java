/*
 * Static lookup that gives CardRecyclerAdapter the IViewModel for a view type.
 */
package com.qq.reader.view.recyclerview;

public class ViewModelFactory {

    public static IViewModel createViewModel(int viewType) {
        return null;
    }
}
