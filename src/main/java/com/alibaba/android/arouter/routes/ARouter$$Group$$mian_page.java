/*
 * Adds the search fragment route to the route map under the mian_page group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.search.XXSearchFragment;

import java.util.Map;

public class ARouter$$Group$$mian_page implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // mian_page and main_page are distinct keys, so this route lives in its own group and is
    // loaded separately from the main_page routes.
    atlas.put("/mian_page/book_search", RouteMeta.build(RouteType.FRAGMENT, XXSearchFragment.class, "/mian_page/book_search", "mian_page", null, -1, -2147483648));
  }
}
