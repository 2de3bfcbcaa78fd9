package com.qq.reader.module.feed.card;

class FeedMultiClickBaseCardTargetSelector implements Runnable {
    FeedMultiClickBaseCard outer;
    @Override
    public void run() {
        // Selects the target only when the touch stayed within the slop and a target is set.
        if (!this.outer.isTouchMoved() && this.outer.clickTarget != null) {
            this.outer.clickTarget.setSelected(true);
        }
    }
}
