/*
 * Runs after the tap timeout and selects the card's touched area only if the finger has stayed
 * within the touch slop.
 */
package com.qq.reader.module.feed.card;

class FeedMultiClickBaseCardTargetSelector implements Runnable {
    FeedMultiClickBaseCard card;
    @Override
    public void run() {
        if (!this.card.isTouchMoved() && this.card.clickTarget != null) {
            this.card.clickTarget.setSelected(true);
        }
    }
}
