/*
 * A view holder that also carries a Fragment reference, which setFragment sets and getFragment
 * returns; the reference is null until set.
 */
package com.qq.reader.pageframe;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.qq.reader.pageframe.adapter.base.BaseViewHolder;

public class CommonViewHolder extends BaseViewHolder {

    private Fragment fragment;

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
