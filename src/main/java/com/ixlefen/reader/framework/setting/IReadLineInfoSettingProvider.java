/*
 * Creates the list of per-line-type settings from a DrawStateManager.
 */
package com.ixlefen.reader.framework.setting;

import com.ixlefen.reader.framework.manager.DrawStateManager;

public interface IReadLineInfoSettingProvider {

    NoDuplicateSettingList createSettings(DrawStateManager drawStateManager);
}
