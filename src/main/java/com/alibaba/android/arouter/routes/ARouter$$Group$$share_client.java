/*
 * Registers ShareClientImpl as a PROVIDER at /share_client/api. The provider index lists the same
 * route by interface name, giving a second way to reach it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qq.reader.share.ShareClientImpl;

import java.util.Map;

public class ARouter$$Group$$share_client implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/share_client/api", RouteMeta.build(RouteType.PROVIDER, ShareClientImpl.class, "/share_client/api", "share_client", null, -1, -2147483648));
  }
}
