/*
 * Supplies an optional ContentValues parameter set; it may be null.
 */
package com.ixlefen.ywlogin.login;

import android.content.ContentValues;

import androidx.annotation.Nullable;

public interface IParameterGetter {
    @Nullable
    ContentValues getParameter();
}
