/*
 * Lets a caller that asks the router for ILoginServerApi by type, rather than by path, get
 * LoginServerImpl.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.ixlefen.reader.login.server.impl.LoginServerImpl;

import java.util.Map;

public class ARouter$$Providers$$LoginServerImpl implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is the interface's fully qualified name. The RouteMeta equals the loginServer
    // group's entry, so lookup by type and by path lead to one class.
    providers.put("com.ixlefen.reader.login.server.api.ILoginServerApi", RouteMeta.build(RouteType.PROVIDER, LoginServerImpl.class, "/loginServer/api", "loginServer", null, -1, -2147483648));
  }
}
