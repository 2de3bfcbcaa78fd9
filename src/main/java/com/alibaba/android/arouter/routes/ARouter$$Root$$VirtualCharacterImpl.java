package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Group "virtualcharacter" maps to the class holding its "/virtualcharacter/api" route.
 */
public class ARouter$$Root$$VirtualCharacterImpl implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("virtualcharacter", ARouter$$Group$$virtualcharacter.class);
  }
}
