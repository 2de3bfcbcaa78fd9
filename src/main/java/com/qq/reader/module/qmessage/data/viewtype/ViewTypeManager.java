package com.qq.reader.module.qmessage.data.viewtype;

import com.qq.reader.module.qmessage.data.impl.MessageBaseCard;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The list view types of the message list: each message model class is registered with the card
 * that shows it and gets a view type (0, 1, 2, ... in the order of registration), so a model's
 * view type picks its card.
 */
public class ViewTypeManager {
    /** The view type of each model class; the same for every list, as every list registers the same kinds. */
    private static final Map<Class<?>, Integer> viewTypes = new HashMap<>();

    private final Map<Integer, MessageBaseCard> cards = new HashMap<>();

    /** The view type of a model class; the class gets the next free one on first use. */
    public static int viewTypeOf(Class<?> modelClass) {
        synchronized (viewTypes) {
            Integer type = viewTypes.get(modelClass);
            if (type == null) {
                type = viewTypes.size();
                viewTypes.put(modelClass, type);
            }
            return type;
        }
    }

    /** Registers the card that shows the models of the class. */
    public void register(Class<? extends MessageBaseModel> modelClass, MessageBaseCard card) {
        cards.put(viewTypeOf(modelClass), card);
    }

    public int getViewType(MessageBaseModel model) {
        return viewTypeOf(model.getClass());
    }

    /** The card registered for the view type; null when none is. */
    public MessageBaseCard getCard(int viewType) {
        return cards.get(viewType);
    }

    /** How many view types the list has: one per registered card, at least one. */
    public int getViewTypeCount() {
        synchronized (viewTypes) {
            return Math.max(1, viewTypes.size());
        }
    }
}
