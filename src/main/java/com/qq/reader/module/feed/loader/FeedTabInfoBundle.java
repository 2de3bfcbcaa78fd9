/*
 * Carries one tab's stored state out of loadTabInfo: the raw JSON and order strings, the last
 * selected id and, when a parser was given, the enabled tabs and active force jumps.
 */
package com.qq.reader.module.feed.loader;

import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.activity.tabfragment.ForceJumpInfo;

import java.util.List;

public class FeedTabInfoBundle {
    public List<FeedTabInfo> tabInfos;
    public List<ForceJumpInfo> forceJumpInfos;
    public String lastSelectedId;
    public String tabOrder;
    public String originalTabJson;

    @Override
    public String toString() {
        return "FeedTabInfoBundle{" +
                "parsedInfoInfo=" + tabInfos +
                ", lastSelectedId='" + lastSelectedId + '\'' +
                ", tabOrder='" + tabOrder + '\'' +
                ", originalTabJson='" + originalTabJson + '\'' +
                '}';
    }
}
