/*
 * Maps the group name bookshelf to its group class. The router loads that group's routes the first
 * time a path in it is requested.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$BookshelfImpl implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("bookshelf", ARouter$$Group$$bookshelf.class);
  }
}
