/*
 * Adds the homepage recommend-detail fragment route to the route map, keyed by its path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.homepage.detail.XXHomePageDetailFragment;

import java.util.Map;

public class ARouter$$Group$$homepage implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Group homepage matches the root key that points the router to this class.
    atlas.put("/homepage/recommend_detail", RouteMeta.build(RouteType.FRAGMENT, XXHomePageDetailFragment.class, "/homepage/recommend_detail", "homepage", null, -1, -2147483648));
  }
}
