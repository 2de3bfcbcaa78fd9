/*
 * Mutable holder of what a dialog shows: an icon as a bitmap or a url, title, message, the two
 * button texts and a listener. There is no constructor and no validation, so every field starts
 * null and stays null until its setter is called. Nothing here chooses between icon and iconUrl
 * when both are set.
 */
package com.ixlefen.cooperate.adsdk.model;

import android.graphics.Bitmap;

import com.ixlefen.cooperate.adsdk.interf.IDialogListener;

/**
 * What a CustomDialog shows: icon (bitmap or url), title, message, buttons and its listener.
 */
public class DialogBean {
    private Bitmap icon;
    private String iconUrl;
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Stored as given; the bean itself never calls it.
     */
    private IDialogListener dialogListener;

    public Bitmap getIcon() { return icon; }
    public void setIcon(Bitmap icon) { this.icon = icon; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getPositiveButtonText() { return positiveButtonText; }
    public void setPositiveButtonText(String positiveButtonText) { this.positiveButtonText = positiveButtonText; }
    public String getNegativeButtonText() { return negativeButtonText; }
    public void setNegativeButtonText(String negativeButtonText) { this.negativeButtonText = negativeButtonText; }
    public IDialogListener getDialogListener() { return dialogListener; }
    public void setDialogListener(IDialogListener dialogListener) { this.dialogListener = dialogListener; }
}
