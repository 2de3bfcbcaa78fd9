/*
 * Registers group "loginClient"'s single path, "/loginClient/api", as a provider route whose
 * destination is LoginClientImpl.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qq.reader.login.client.impl.LoginClientImpl;

import java.util.Map;

public class ARouter$$Group$$loginClient implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // PROVIDER type makes the router hand back a LoginClientImpl instance instead of opening a
    // page.
    atlas.put("/loginClient/api", RouteMeta.build(RouteType.PROVIDER, LoginClientImpl.class, "/loginClient/api", "loginClient", null, -1, -2147483648));
  }
}
