/*
 * Puts the profile-history fragment route into the route map under its path key, adding one entry.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.profilehistory.XXProfileHistoryFragment;

import java.util.Map;

public class ARouter$$Group$$bookBrowse implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key and the RouteMeta path are separate literals, so moving this route means editing
    // both.
    atlas.put("/bookBrowse/profile_history", RouteMeta.build(RouteType.FRAGMENT, XXProfileHistoryFragment.class, "/bookbrowse/profile_history", "bookbrowse", null, -1, -2147483648));
  }
}
