/*
 * Registers ShareServerApiImpl as a PROVIDER at /share_server/api. The provider index lists the
 * same route by interface name, giving a second way to reach it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qq.reader.share.ShareServerApiImpl;

import java.util.Map;

public class ARouter$$Group$$share_server implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/share_server/api", RouteMeta.build(RouteType.PROVIDER, ShareServerApiImpl.class, "/share_server/api", "share_server", null, -1, -2147483648));
  }
}
