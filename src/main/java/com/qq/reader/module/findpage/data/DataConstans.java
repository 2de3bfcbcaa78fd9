/*
 * Holds tag strings for the four find-page card types, each taken from its card class's simple
 * name when the class loads.
 */
package com.qq.reader.module.findpage.data;

import com.qq.reader.module.findpage.card.FindNewTopicCard;
import com.qq.reader.module.findpage.card.FindPageADCard;
import com.qq.reader.module.findpage.card.FindPageRefreshCard;
import com.qq.reader.module.findpage.card.FindPageTitleCard;

public class DataConstans {
    /**
     * Each tag is the bare class name, here "FindPageRefreshCard", so renaming a card class
     * changes its tag.
     */
    public static final String refreshCardTag = FindPageRefreshCard.class.getSimpleName();
    public static final String titleCardTag = FindPageTitleCard.class.getSimpleName();
    public static final String adCardTag = FindPageADCard.class.getSimpleName();
    public static final String newTopicCardTag = FindNewTopicCard.class.getSimpleName();
}
