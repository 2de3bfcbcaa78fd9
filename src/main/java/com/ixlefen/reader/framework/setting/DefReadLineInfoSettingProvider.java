/*
 * Builds the default per-line settings from a DrawStateManager: one text-line setting, then one
 * title-line setting. Because the list replaces entries that share a line type, only the title
 * setting would remain if both reported the same type.
 */
package com.ixlefen.reader.framework.setting;

import com.ixlefen.reader.framework.manager.DrawStateManager;

/**
 * description ： 默认设置
 */
public class DefReadLineInfoSettingProvider implements IReadLineInfoSettingProvider {

    @Override
    public NoDuplicateSettingList createSettings(DrawStateManager drawStateManager) {
        NoDuplicateSettingList readLineInfoSettings = new NoDuplicateSettingList<>();
        readLineInfoSettings.add(drawStateManager.createTextLineSetting());
        readLineInfoSettings.add(drawStateManager.createTitleLineSetting());
        return readLineInfoSettings;
    }
}
