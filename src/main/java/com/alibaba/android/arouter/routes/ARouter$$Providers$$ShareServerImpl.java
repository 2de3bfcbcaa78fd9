/*
 * Indexes ShareServerApiImpl by its interface name, pointing to the same /share_server/api route
 * that the share_server group lists by path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qq.reader.share.ShareServerApiImpl;

import java.util.Map;

public class ARouter$$Providers$$ShareServerImpl implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.qq.reader.share.server.api.IShareServerApi", RouteMeta.build(RouteType.PROVIDER, ShareServerApiImpl.class, "/share_server/api", "share_server", null, -1, -2147483648));
  }
}
