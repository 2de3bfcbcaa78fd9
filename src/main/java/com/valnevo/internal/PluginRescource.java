/*
 * Resources over a given asset manager whose two getters report the application's current
 * configuration and display metrics instead of those passed to the constructor, so lookups follow
 * the host's live screen settings.
 */
package com.valnevo.internal;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.xx.reader.ReaderApplication;

public class PluginRescource extends Resources
{

  public PluginRescource(AssetManager assets, DisplayMetrics metrics, Configuration config)
  {
    super(assets, metrics, config);
  }
  
  @Override
  public Configuration getConfiguration()
  {
      return ReaderApplication.getApplicationImp().getResources().getConfiguration();
  }
  
  @Override
  public DisplayMetrics getDisplayMetrics()
  {
      return ReaderApplication.getApplicationImp().getResources().getDisplayMetrics();
  }
}
