/*
 * Registers AppClientServerLogImpl as a PROVIDER at /serverlog/api. The app provider index lists
 * the same class and group by interface name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qq.reader.service.AppClientServerLogImpl;

import java.util.Map;

public class ARouter$$Group$$serverlog implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/serverlog/api", RouteMeta.build(RouteType.PROVIDER, AppClientServerLogImpl.class, "/serverlog/api", "serverlog", null, -1, -2147483648));
  }
}
