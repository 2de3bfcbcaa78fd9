/*
 * Adds the bookshelf service as a PROVIDER route, so a navigation to /bookshelf/api returns a
 * BookshelfImpl service object instead of opening a screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.bookshelf.impl.BookshelfImpl;

import java.util.Map;

public class ARouter$$Group$$bookshelf implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/bookshelf/api", RouteMeta.build(RouteType.PROVIDER, BookshelfImpl.class, "/bookshelf/api", "bookshelf", null, -1, -2147483648));
  }
}
