/*
 * Backs a message list: it keeps the rows' models and turns each one into a row view. A
 * ViewTypeManager maps each model's class to a view type and to one card, and that card builds and
 * fills the view. The constructor registers six cards, and each card gets the adapter's type
 * manager and event listener. Rows come from setItems or from loadFromManager, which reads from a
 * manager set earlier with setManager. None of these loaders calls notifyDataSetChanged, so the
 * caller must call it after changing rows.
 */
package com.qq.reader.module.qmessage;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.qmessage.data.impl.MessageAudioInterActiveCard;
import com.qq.reader.module.qmessage.data.impl.MessageBaseCard;
import com.qq.reader.module.qmessage.data.impl.MessageGroupCard;
import com.qq.reader.module.qmessage.data.impl.MessageInterActiveCard;
import com.qq.reader.module.qmessage.data.impl.MessageNotifyCard;
import com.qq.reader.module.qmessage.data.impl.MessageReplyCard;
import com.qq.reader.module.qmessage.data.impl.MessageWriterDynamicCard;
import com.qq.reader.module.qmessage.data.manager.MessageCommonManager;
import com.qq.reader.module.qmessage.data.model.MessageAudioInterActiveModel;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.qq.reader.module.qmessage.data.model.MessageGroupModel;
import com.qq.reader.module.qmessage.data.model.MessageInterActiveModel;
import com.qq.reader.module.qmessage.data.model.MessageNotificationModel;
import com.qq.reader.module.qmessage.data.model.MessageReplyModel;
import com.qq.reader.module.qmessage.data.model.MessageWriterDynamicModel;
import com.qq.reader.module.qmessage.data.viewtype.ViewTypeManager;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private ViewTypeManager viewTypeManager;
    /**
     * The adapter owns this list; setItems and loadFromManager copy references into it rather than
     * keeping the caller's list.
     */
    private List<MessageBaseModel> models = new ArrayList<>();
    private IEventListener eventListener;
    private MessageCommonManager manager;

    public MessageAdapter(Context context, IEventListener eventListener) {
        super();
        this.context = context;
        this.eventListener = eventListener;
        this.viewTypeManager = new ViewTypeManager();
        // Runs after eventListener is assigned, because registerCard hands that field to each
        // card; swapping these lines would give every built-in card a null listener.
        this.initCards();
    }

    private void initCards() {
        this.registerCard(MessageNotificationModel.class, new MessageNotifyCard(null));
        this.registerCard(MessageInterActiveModel.class, new MessageInterActiveCard(null));
        this.registerCard(MessageAudioInterActiveModel.class, new MessageAudioInterActiveCard());
        this.registerCard(MessageWriterDynamicModel.class, new MessageWriterDynamicCard());
        this.registerCard(MessageReplyModel.class, new MessageReplyCard());
        this.registerCard(MessageGroupModel.class, new MessageGroupCard());
    }

    /**
     * Empties the rows without notifying the list view.
     */
    public void clear() {
        models.clear();
    }

    @Override
    public MessageBaseModel getItem(int position) {
        return models.get(position);
    }

    public void loadFromManager() {
        clear();
        // With no manager set, this leaves the adapter empty instead of keeping the old rows.
        if (manager == null) return;
        models.addAll(manager.getMessages());
    }

    public void
    setItems(List<MessageBaseModel> models) {
        // Clearing comes before the null check, so passing null results in an empty adapter.
        clear();
        if (models != null) {
            this.models.addAll(models);
        }
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids carry no row identity.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same lookup as getView, so the list only recycles a convertView into a row of
        // the same type, whose card built that view.
        return viewTypeManager.getViewType(models.get(position));
    }

    /**
     * One card instance serves every row of its type: setModel and attachView run on each call,
     * so the card's state always reflects the last row drawn. A recycled convertView is reused as
     * is; inflateView runs only when the list has none to give. Any failure is logged and the row
     * is still returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageBaseModel model = getItem(position);
        int type = viewTypeManager.getViewType(model);
        MessageBaseCard card = viewTypeManager.getCard(type);

        // A model whose class has no registered card yields no view.
        if (card == null) {
            return null;
        }

        try {
            card.setModel(model);
            if (convertView == null) {
                // A view is inflated only when the list has no matching view to recycle.
                convertView = card.inflateView(context);
            }
            card.attachView(convertView);
        } catch (Exception e) {
            Logger.e("native", "Card attachView  ERROR:  "
                    + card.getClass().getName() + ", message = " + e.getMessage() + ", stack = "
                    + Log.getStackTraceString(e));
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeManager.getViewTypeCount();
    }

    public void registerCard(
            Class<? extends MessageBaseModel> model,
            MessageBaseCard card) {
        // The card gets the listener held at registration time; the adapter never changes its
        // listener later.
        card.setViewTypeManager(viewTypeManager);
        card.setEventListener(this.eventListener);
        viewTypeManager.register(model, card);
    }

    @Override
    public boolean isEmpty() {
        return models.size() == 0;
    }

    public void setManager(MessageCommonManager manager) {
        this.manager = manager;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates; callers must invoke it after setItems, loadFromManager or clear.
        super.notifyDataSetChanged();
    }
}
