/*
 * Indexes ShareClientImpl by its interface name, pointing to the same /share_client/api route that
 * the share_client group lists by path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.qq.reader.share.ShareClientImpl;

import java.util.Map;

public class ARouter$$Providers$$ShareClientImpl implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.qq.reader.share.request.IShareClientApi", RouteMeta.build(RouteType.PROVIDER, ShareClientImpl.class, "/share_client/api", "share_client", null, -1, -2147483648));
  }
}
