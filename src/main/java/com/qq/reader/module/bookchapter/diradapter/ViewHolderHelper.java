package com.qq.reader.module.bookchapter.diradapter;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderHelper extends RecyclerView.ViewHolder
{
    /**
     * Protected: instances come only from subclasses or this package.
     */
    protected ViewHolderHelper()
    {
        super(null);
    }
}
