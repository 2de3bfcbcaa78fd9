/*
 * Registers ReaderImpl as a PROVIDER under /reader/api. The provider index also lists this class
 * by interface name, so it can be obtained by path or by type.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.read.ReaderImpl;

import java.util.Map;

public class ARouter$$Group$$reader implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/reader/api", RouteMeta.build(RouteType.PROVIDER, ReaderImpl.class, "/reader/api", "reader", null, -1, -2147483648));
  }
}
