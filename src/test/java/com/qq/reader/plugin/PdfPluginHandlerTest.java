package com.qq.reader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydanex.db.ShadowPluginDBHelper;
import com.cydanex.model.PluginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PDF plugin counts as installed only with the plugin's saved id and a loaded plugin manager. */
@RunWith(RobolectricTestRunner.class)
public class PdfPluginHandlerTest {

    @Test
    public void pdfPluginIsNotInstalledWithoutASavedIdOrAPluginManager() {
        PdfPluginHandler handler = new PdfPluginHandler(RuntimeEnvironment.getApplication(), new PluginData("pdf", "pdf"), null);
        assertFalse(handler.isInstalled());
        assertFalse(handler.isReady());
        // the plugin's id is saved and read back by the plugin's name; a record without a name is refused
        assertTrue(ShadowPluginDBHelper.getInstance().savePluginInfo(new PluginInfo("plugin_name_pdf", "u-1", "1", "/p")));
        assertFalse(ShadowPluginDBHelper.getInstance().savePluginInfo(new PluginInfo("", "u-2", "1", "/q")));
        assertEquals("u-1", ShadowPluginDBHelper.getInstance().getPluginUUID2("plugin_name_pdf"));
        // an id without a plugin manager on the device is still not installed
        assertFalse(handler.isInstalled());
    }
}
