// Stand-in for the IM SDK's article of a public-service message (io.rong.message.RichContentItem).
package io.rong.message;

import org.json.JSONObject;

public class RichContentItem {
    private final JSONObject json;

    RichContentItem(JSONObject json) {
        this.json = json;
    }

    public String getTitle() {
        return json.optString("title", null);
    }
}
