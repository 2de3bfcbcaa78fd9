/*
 * Registers three bookstore fragments (rank, reviewer detail and zone) in the route map, each
 * keyed by its full path and tagged with group bookstore.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.main.bookstore.reviewer.XXReviewerDetailFragment;
import com.xx.reader.main.bookstore.zone.XXZoneFragment;
import com.xx.reader.rank.XXRankFragment;

import java.util.Map;

public class ARouter$$Group$$bookstore implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Order of these puts does not matter because each key is distinct. A route with the same key
    // loaded from another group class would overwrite whichever entry was put first.
    atlas.put("/bookstore/rank", RouteMeta.build(RouteType.FRAGMENT, XXRankFragment.class, "/bookstore/rank", "bookstore", null, -1, -2147483648));
    atlas.put("/bookstore/reviewer_detail", RouteMeta.build(RouteType.FRAGMENT, XXReviewerDetailFragment.class, "/bookstore/reviewer_detail", "bookstore", null, -1, -2147483648));
    atlas.put("/bookstore/zone", RouteMeta.build(RouteType.FRAGMENT, XXZoneFragment.class, "/bookstore/zone", "bookstore", null, -1, -2147483648));
  }
}
