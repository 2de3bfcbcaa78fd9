/*
 * Parses an avatar decoration like the base gift data, then takes both the material and the
 * preview image from the source object's previewImageNew field.
 */
package com.qq.reader.plugin.decogift;

import org.json.JSONObject;

public class AvatarDecoData extends DecorationGiftPluginData {
    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        JSONObject source = jsonObject.optJSONObject("source");
        if (source != null) {
            materialImage = source.optString("previewImageNew");
            previewImage = source.optString("previewImageNew");
        }
    }
}
