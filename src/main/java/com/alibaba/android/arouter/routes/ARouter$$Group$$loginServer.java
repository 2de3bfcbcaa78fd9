/*
 * Registers group "loginServer"'s single path, "/loginServer/api", as a provider route whose
 * destination is LoginServerImpl.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixlefen.reader.login.server.impl.LoginServerImpl;

import java.util.Map;

public class ARouter$$Group$$loginServer implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The RouteMeta values here equal those in the by-interface table for the same class.
    atlas.put("/loginServer/api", RouteMeta.build(RouteType.PROVIDER, LoginServerImpl.class, "/loginServer/api", "loginServer", null, -1, -2147483648));
  }
}
