/*
 * Indexes ReaderImpl by its interface name, matching the /reader/api route that the reader group
 * lists by path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.xx.reader.read.ReaderImpl;

import java.util.Map;

public class ARouter$$Providers$$ReaderImpl implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.xx.reader.reader.api.IReaderApi", RouteMeta.build(RouteType.PROVIDER, ReaderImpl.class, "/reader/api", "reader", null, -1, -2147483648));
  }
}
