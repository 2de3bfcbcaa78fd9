/*
 * Runs on the main thread after each issue and shows the dancer's issue count along with the tag
 * at index 0, or null when there are no issues.
 */
package com.qq.reader.apm.issue;

import com.qq.reader.apm.model.ResultIssue;

 class IssueFloatViewRefresher implements Runnable {

    IssueDancer dancer;


    @Override
    public void run() {
        String cur = null;
        if (dancer.issues.size() > 0) {
            cur = dancer.issues.get(0).getTag();
        }
        dancer.decorator.updateFloatView(dancer.issues.size(), cur);
    }
}
