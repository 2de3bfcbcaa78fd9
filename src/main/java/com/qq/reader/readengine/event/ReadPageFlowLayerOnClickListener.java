package com.qq.reader.readengine.event;

import android.os.Bundle;

/**
 * Takes the clicks of the page's flow layer (the layer over the text: an active view, a floating
 * text, a paint context): the event's id and its data; true when the click was handled.
 */
public interface ReadPageFlowLayerOnClickListener {

    boolean handleClick(int eventId, Bundle data);
}
