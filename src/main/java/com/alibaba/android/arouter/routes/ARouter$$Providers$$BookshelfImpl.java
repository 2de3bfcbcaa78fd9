/*
 * Indexes the bookshelf service by the fully qualified name of its interface. A lookup by
 * interface type then finds the same BookshelfImpl route the bookshelf group lists by path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.xx.reader.bookshelf.impl.BookshelfImpl;

import java.util.Map;

public class ARouter$$Providers$$BookshelfImpl implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is a class-name string, so renaming or moving the interface requires updating this
    // literal to match.
    providers.put("com.xx.reader.bookshelf.api.IBookshelfApi", RouteMeta.build(RouteType.PROVIDER, BookshelfImpl.class, "/bookshelf/api", "bookshelf", null, -1, -2147483648));
  }
}
