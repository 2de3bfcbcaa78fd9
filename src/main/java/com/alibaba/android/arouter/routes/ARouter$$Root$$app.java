/*
 * Maps each group name to the class that holds its routes. The router keeps only these class
 * references up front and calls a group's loadInto when a path in that group is first looked up,
 * which defers building each route table until it is needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Keys are matched as exact strings. Similar names such as bookstore and book_store, or
    // main_page and mian_page, each point to a different class.
    routes.put("app", ARouter$$Group$$app.class);
    routes.put("author", ARouter$$Group$$author.class);
    routes.put("bookBrowse", ARouter$$Group$$bookBrowse.class);
    routes.put("book_comment", ARouter$$Group$$book_comment.class);
    routes.put("book_square", ARouter$$Group$$book_square.class);
    routes.put("book_store", ARouter$$Group$$book_store.class);
    routes.put("bookstore", ARouter$$Group$$bookstore.class);
    routes.put("homepage", ARouter$$Group$$homepage.class);
    routes.put("main_page", ARouter$$Group$$main_page.class);
    routes.put("mian_page", ARouter$$Group$$mian_page.class);
    routes.put("para_comment", ARouter$$Group$$para_comment.class);
    routes.put("role", ARouter$$Group$$role.class);
    routes.put("serverlog", ARouter$$Group$$serverlog.class);
    routes.put("user_center", ARouter$$Group$$user_center.class);
  }
}
