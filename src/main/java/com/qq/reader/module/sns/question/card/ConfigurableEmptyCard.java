/*
 * An empty-state card whose EmptyView is configured by a caller-supplied OnAttachListener on every
 * attach, instead of by fixed text or icon. It reads no JSON, so parseData always succeeds.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.view.EmptyView;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 能够更方便配置属性的 EmptyCard
 */
public class ConfigurableEmptyCard extends BaseEmptyCard {

    private OnAttachListener attachListener;

    public ConfigurableEmptyCard(NativeBasePage bindPage, OnAttachListener attachListener, IEventListener eventListener) {
        super(bindPage, ConfigurableEmptyCard.class.getSimpleName());
        this.attachListener = attachListener;
        setEventListener(eventListener);
        // Preset to 1001 at construction, the same value EmptyCardOfAuthorQA sets.
        mDataState = 1001;
    }

    @Override
    public void attachView() {
        // With a null listener, the EmptyView stays as the layout defines it.
        if (attachListener != null) {
            attachListener.onAttach(((EmptyView) ViewHolder.findCachedView(getCardRootView(), R.id.empty_view)));
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.normal_empty_view_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }

    public interface OnAttachListener {
        void onAttach(EmptyView emptyView);
    }
}
