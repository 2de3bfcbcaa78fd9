/*
 * Fills the by-interface provider table, so a lookup of IVirtualCharacterApi by its class resolves
 * without knowing the route's path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.xx.reader.virtualcharacter.impl.VirtualCharacterImpl;

import java.util.Map;

/**
 * Maps IVirtualCharacterApi to VirtualCharacterImpl; path and group agree with the virtualcharacter
 * group table.
 */
public class ARouter$$Providers$$VirtualCharacterImpl implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is a plain string, so it must stay exactly equal to the interface's fully qualified
    // name. If the interface is renamed or moved and this line is left as it is, the by-type
    // lookup finds nothing.
    providers.put("com.xx.reader.virtualcharacter.api.IVirtualCharacterApi", RouteMeta.build(RouteType.PROVIDER, VirtualCharacterImpl.class, "/virtualcharacter/api", "virtualcharacter", null, -1, -2147483648));
  }
}
