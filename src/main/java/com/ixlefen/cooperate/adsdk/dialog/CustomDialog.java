/*
 * Builds a full-screen dimmed ad dialog from a DialogBean when it is constructed; show() later
 * displays it. The constructor creates the Dialog and its cancel and dismiss hooks, then binds the
 * layout views and fills them from the bean. The OK button and the close icon each notify the
 * bean's listener first and then cancel the dialog. The listener is read from the bean at each
 * event rather than stored.
 */
package com.ixlefen.cooperate.adsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.xx.reader.R;
import com.ixlefen.cooperate.adsdk.model.DialogBean;
import com.ixlefen.cooperate.adsdk.util.AdDisplayUtils;
import com.ixlefen.cooperate.adsdk.util.BitmapUtil;

public class CustomDialog {
    DialogBean dialogBean;
    Context context;

    Dialog dialog;
    LinearLayout contentLayout;
    ImageView iconView;
    ImageView closeView;
    TextView titleView;
    TextView messageView;
    TextView okButton;

    public CustomDialog(Context context, DialogBean dialogBean) {
        this.context = context;
        this.dialogBean = dialogBean;
        setupDialog();
    }


    private void setupDialog() {
        dialog = new Dialog(context, R.style.ywad_fullscreen_dim_dialog);
        // Dialog.cancel() runs this hook before the dismiss hook, so a cancel is reported as
        // onDialogCancel followed by onDialogDismiss; a plain dismiss fires only the second.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogBean.getDialogListener() != null) {
                    dialogBean.getDialogListener().onDialogCancel();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogBean.getDialogListener() != null) {
                    dialogBean.getDialogListener().onDialogDismiss();
                }
            }
        });

        // Outside taps do nothing, so the buttons or the back key close it, since the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);

        bindViews();
    }

    private void bindViews() {
        // The content view must be set before the findViewById calls below, or they return null.
        dialog.setContentView(R.layout.ywad_dialog);
        contentLayout = dialog.findViewById(R.id.ywad_ll_content);
        iconView = dialog.findViewById(R.id.ywad_iv_icon);
        closeView = dialog.findViewById(R.id.ywad_iv_close);
        titleView = dialog.findViewById(R.id.ywad_tv_title);
        messageView = dialog.findViewById(R.id.ywad_tv_message);
        okButton = dialog.findViewById(R.id.ywad_btn_ok);

        // Rounds the background drawable to a 16dp corner radius; on a null result the layout
        // keeps the background its XML gives it.
        Bitmap backBitmapRec = BitmapUtil.getRoundedBitmap(context, R.drawable.ywad_dialog_bg,
                AdDisplayUtils.dip2px(context, 16));
        if (backBitmapRec != null) {
            contentLayout.setBackground(new BitmapDrawable(context.getResources(),backBitmapRec));
        }


        if (dialogBean != null) {
            // An in-memory bitmap wins over a URL; with neither, the icon is hidden with
            // INVISIBLE, so it still holds its space in the layout.
            if (dialogBean.getIcon() != null) {
                iconView.setImageBitmap(dialogBean.getIcon());
                iconView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(dialogBean.getIconUrl())) {
                // Requests an 80x80dp image with 8dp rounded corners, showing the default
                // placeholder until the load finishes.
                RequestOptionsConfig.RequestConfig.Builder builder = RequestOptionsConfig.getRequestConfig().newBuilder();
                int width = AdDisplayUtils.dip2px(context, 80);
                int height = AdDisplayUtils.dip2px(context, 80);
                int radius = AdDisplayUtils.dip2px(context, 8);
                RequestOptionsConfig.RequestConfig requestConfig = builder
                        .width(width)
                        .height(height)
                        .placeholder(R.drawable.ywad_default_img_src)
                        .roundCorner(true)
                        .cornerRadius(radius)
                        .build();

                YWImageLoader.displayImageWithConfig(iconView, dialogBean.getIconUrl(), requestConfig);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }

            // Title, message and button follow the same rule: null hides the view but keeps its
            // space, while an empty string still shows it.
            if (dialogBean.getTitle() != null) {
                titleView.setText(dialogBean.getTitle());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }


            if (dialogBean.getMessage() != null) {
                messageView.setText(dialogBean.getMessage());
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.INVISIBLE);
            }

            if (dialogBean.getPositiveButtonText() != null) {
                okButton.setText(dialogBean.getPositiveButtonText());
                okButton.setVisibility(View.VISIBLE);
            } else {
                okButton.setVisibility(View.INVISIBLE);
            }


        }

        // The listener is told first, then cancel() fires the hooks, giving onPositiveButtonClick,
        // onDialogCancel, onDialogDismiss in that order.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogBean.getDialogListener() != null) {
                    dialogBean.getDialogListener().onPositiveButtonClick();
                }

                if (dialog != null) {
                    dialog.cancel();
                }

            }
        });

        // Same flow as OK, but onCloseClick comes before the cancel and dismiss callbacks.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogBean.getDialogListener() != null) {
                    dialogBean.getDialogListener().onCloseClick();
                }

                if (dialog != null) {
                    dialog.cancel();
                }

            }
        });
    }

    /**
     * Shows the dialog built in the constructor; nothing is rebuilt, so bean text changed after
     * construction is not displayed.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
