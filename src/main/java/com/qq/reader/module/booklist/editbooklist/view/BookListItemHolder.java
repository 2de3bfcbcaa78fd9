/*
 * Binds one book row in the book-list editor and lets the user edit that book's recommendation
 * reason in an emoticon-capable dialog. The constructor looks up the child views and wires the
 * reason container and the remove button. onBookClick fills the row from a BookListBook and stores
 * it in bookListBook, which the row click, showEditDialog and the save handler read later, so it
 * has to run before any of those clicks. Saving asks the presenter first, and the row text changes
 * only when the presenter accepts the new reason. Cancel and back dismiss the dialog only when the
 * text still equals the original reason.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.contract.BookListEditContract;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.RoundTagView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

public class BookListItemHolder implements BookListEditContract.BookListItemView{

    /**
     * Null until onBookClick runs. The dialog and the click listeners read it at click time, not
     * at bind time.
     */
    private BookListBook bookListBook;
    private ImageView removeButton;
    private ImageView coverView;
    private TextView descView;
    private RoundTagView typeTag;
    private TextView titleView;
    private TextView recommendReasonView;
    private BookListEditContract.Presenter presenter;
    private View rootView;
    private View recommendReasonContainer;

    public BookListItemHolder(View view, BookListEditContract.Presenter presenter) {
        this.rootView = view;
        this.presenter = presenter;
        recommendReasonView = (TextView) view.findViewById(R.id.book_list_edit_recommend_reason);
        titleView = (TextView) view.findViewById(R.id.book_list_edit_book_title);
        descView = (TextView) view.findViewById(R.id.book_list_edit_book_des);
        removeButton = (ImageView) view.findViewById(R.id.book_list_edit_book_remove_btn);
        typeTag = (RoundTagView) view.findViewById(R.id.book_list_edit_book_type);
        coverView = (ImageView) view.findViewById(R.id.book_list_edit_book_cover);
        recommendReasonContainer = view.findViewById(R.id.book_list_edit_recommend_reason_container);
        // Each tap builds a new dialog. The RDM and track calls record the tap even when
        // showEditDialog returns early.
        recommendReasonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
                RDM.stat("event_D277", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveClicked();
                RDM.stat("event_D278", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public void onBookClick(BookListBook book) {
        YWImageLoader.loadImage(coverView, book.getCoverUrl(), YWImageOptionUtil.getInstance().defaultConfig());

        titleView.setText(book.getBookName());
        descView.setText(book.getBookAuthor());
        // A null or empty reason shows the placeholder prompt as plain text. A non-empty one goes
        // through EmoUtils so that emoticon codes render at the view's text size.
        if (!TextUtils.isEmpty(book.getRecommendReason())) {
            recommendReasonView.setText(EmoUtils.getEmoticonText(rootView.getContext(), book.getRecommendReason(), recommendReasonView.getTextSize()));
        } else {
            recommendReasonView.setText("推荐理由（必填，10-1000字）");
        }
        // The text fields are filled first and the book is stored afterwards. Rebinding the holder
        // to another book redirects every listener that reads this field.
        bookListBook = book;

        // Only types 2 and 3 show the tag, each with its own drawable. Any other type hides the
        // tag with GONE, so it takes no space.
        switch (book.getBookType()) {
            case 2:
                typeTag.setVisibility(View.VISIBLE);
                typeTag.setImageResId(com.xx.pay.R.drawable.skin_gray50);
                break;
            case 3:
                typeTag.setVisibility(View.VISIBLE);
                typeTag.setImageResId(com.xx.pay.R.drawable.skin_gray0);
                break;
            default:
                typeTag.setVisibility(View.GONE);
        }
        // The URL comes from bookListBook when clicked. A failed cast of the context to Activity
        // or a failing URL call is caught and printed, and the click is still tracked.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    URLCenter.excuteURL((Activity) rootView.getContext(), bookListBook.getQurl(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    private void showEditDialog() {
        // Skips the dialog when the row's activity is already finishing. The cast assumes the row
        // was inflated with an Activity context.
        if (rootView.getContext() == null || ((Activity) rootView.getContext()).isFinishing()) {
            return;
        }
        final EditTextWithEmotionDialog dialog = new EditTextWithEmotionDialog(
                (Activity) rootView.getContext(), bookListBook);
        dialog.setTitleText(bookListBook.getBookName());
        // Seeds the edit box, and the dialog keeps this value as the original that cancel compares
        // against. A null reason leaves both empty.
        dialog.setRecommendReason(bookListBook.getRecommendReason());

        dialog.setTextChangedListener(new EditTextWithEmotionDialog.TextChangedListener() {
            @Override
            public int getOverflowCount(String input) {
                if (TextUtils.isEmpty(input)) {
                    return 0;
                }
                int length = EmoUtils.getTextLength(input);
                int overflowCount = length - 1000;
                if (overflowCount > 0) {
                    ReaderToast.makeText(rootView.getContext(), "推荐语最多1000字", Toast.LENGTH_SHORT).show();
                }
                return overflowCount;
            }

            @Override
            public boolean isInputValid(String input) {
                if (TextUtils.isEmpty(input)) {
                    return true;
                }
                int length = EmoUtils.getTextLength(input);
                boolean isValid = length < 1000;
                if (!isValid) {
                    ReaderToast.makeText(rootView.getContext(), "推荐语最多1000字", Toast.LENGTH_SHORT).show();
                }
                return isValid;
            }
        });

        dialog.setPositiveButtonRes(com.xx.pay.R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String content = dialog.getInputText();
                // The presenter decides. If it rejects the content, the dialog stays open with the
                // typed text and the row is left unchanged.
                if (presenter.updateRecommendReason(bookListBook.getBookId(), content)) {
                    // The keyboard is hidden before dismissing, while the dialog's window token is
                    // still attached.
                    YWCommonUtil.hideSoftInput(dialog.getContentContainer().getWindowToken(), rootView.getContext());
                    dialog.dismiss();
                    updateRecommendReason(content);
                }

                EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
            }
        });
        dialog.setNegativeButtonRes(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tryDismissDialog(dialog);
                EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
            }
        });
        // Back on key-up goes through the same path as cancel. Returning true consumes it, so the
        // default back handling does not close a dialog whose text changed.
        if (dialog.getInnerDialog() != null) {
            dialog.getInnerDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        tryDismissDialog(dialog);
                        return true;
                    }
                    return false;
                }
            });
        }
        // Shows the keyboard on open and resizes the window so that the input and the buttons stay
        // above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    private void tryDismissDialog(final EditTextWithEmotionDialog dialog) {
        YWCommonUtil.hideSoftInput(dialog.getContentContainer().getWindowToken(), rootView.getContext());
        // getOriginalReason maps an unset reason to "", so an untouched empty box also counts as
        // unchanged.
        if (dialog.getOriginalReason().equals(dialog.getInputText())) {
            dialog.dismiss();
        } else {
            onCancelDialog(dialog);
       }
    }

    private void onCancelDialog(final EditTextWithEmotionDialog dialog){
        if (rootView.getContext() instanceof Activity && ((Activity) rootView.getContext()).isFinishing()) {
            return;
        }
    }

    /**
     * Called after a successful save. Unlike onBookClick, the empty case also goes through
     * EmoUtils, and the stored BookListBook is not updated here.
     */
    public void updateRecommendReason(String reason) {
        if (!TextUtils.isEmpty(reason)) {
            recommendReasonView.setText(EmoUtils.getEmoticonText(rootView.getContext(), reason, recommendReasonView.getTextSize()));
        } else {
            recommendReasonView.setText(EmoUtils.getEmoticonText(rootView.getContext(),"推荐理由（必填，10-1000字）", recommendReasonView.getTextSize()));
        }
    }

    private void onRemoveClicked() {
        if (rootView.getContext() instanceof Activity && ((Activity) rootView.getContext()).isFinishing()) {
            return;
        }
    }
}
