/*
 * Fills the route map the router passes in with the app group's two provider entries, each keyed
 * by its path and marked PROVIDER, so a lookup creates a service object instead of opening a
 * screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qq.reader.service.AppClientImpl;
import com.qq.reader.service.BookClientImpl;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each put uses its own key, and Map.put keeps one value per key, so another entry with the
    // same key would replace this one.
    atlas.put("/app/api", RouteMeta.build(RouteType.PROVIDER, AppClientImpl.class, "/app/api", "app", null, -1, -2147483648));
    atlas.put("/app/bookApi", RouteMeta.build(RouteType.PROVIDER, BookClientImpl.class, "/app/bookapi", "app", null, -1, -2147483648));
  }
}
