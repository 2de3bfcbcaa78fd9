/*
 * Maps the login client interface name to LoginClientImpl, with path /loginClient/api and group
 * loginClient, so callers can get the service by interface type.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qq.reader.login.client.impl.LoginClientImpl;

import java.util.Map;

public class ARouter$$Providers$$LoginClientImpl implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.qq.reader.login.client.api.ILoginClientApi", RouteMeta.build(RouteType.PROVIDER, LoginClientImpl.class, "/loginClient/api", "loginClient", null, -1, -2147483648));
  }
}
