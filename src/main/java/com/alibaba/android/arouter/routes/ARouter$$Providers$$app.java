/*
 * Builds the provider index for three app services, keyed by the fully qualified interface name. A
 * lookup by type can then find each implementation, and its path and group, without going through
 * the path-based group tables.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qq.reader.service.AppClientImpl;
import com.qq.reader.service.AppClientServerLogImpl;
import com.qq.reader.service.BookClientImpl;

import java.util.Map;

public class ARouter$$Providers$$app implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.qq.reader.api.IAppClientApi", RouteMeta.build(RouteType.PROVIDER, AppClientImpl.class, "/app/api", "app", null, -1, -2147483648));
    providers.put("com.qq.reader.api.IBookClientApi", RouteMeta.build(RouteType.PROVIDER, BookClientImpl.class, "/app/bookApi", "app", null, -1, -2147483648));
    // This entry carries group serverlog rather than app, matching the separate serverlog group
    // that lists the same class by path.
    providers.put("com.qq.reader.api.IAppClientServerLogApi", RouteMeta.build(RouteType.PROVIDER, AppClientServerLogImpl.class, "/serverlog/api", "serverlog", null, -1, -2147483648));
  }
}
