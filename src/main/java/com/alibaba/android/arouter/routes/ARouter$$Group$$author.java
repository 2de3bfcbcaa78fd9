/*
 * Adds the author group's two routes to the route map. Both are FRAGMENT entries, so navigating to
 * either path yields a fragment for the caller to host rather than starting a screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.author.XXAuthorHomePageFragment;
import com.xx.reader.main.usercenter.follow.XXFollowFragment;

import java.util.Map;

public class ARouter$$Group$$author implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group name author matches the key that the root table maps to this class.
    atlas.put("/author/follow_list", RouteMeta.build(RouteType.FRAGMENT, XXFollowFragment.class, "/author/follow_list", "author", null, -1, -2147483648));
    atlas.put("/author/homepage_info", RouteMeta.build(RouteType.FRAGMENT, XXAuthorHomePageFragment.class, "/author/homepage_info", "author", null, -1, -2147483648));
  }
}
