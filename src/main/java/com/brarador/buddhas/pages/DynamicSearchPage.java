/*
 * Plugs dynamic search into SearchResourcesPage by supplying the search url, the title of each
 * result row, and the page a tapped result opens.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;

import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

/**
 * 佛友互动的动态搜索：按关键词搜动态，点击打开动态详情。
 */
public class DynamicSearchPage extends SearchResourcesPage {

    @Override
    protected String searchUrl() {
        return Constants.API_FIND_DYNAMIC_LIST;
    }

    @Override
    protected String itemTitle(JSONObject item) {
        // Each row reads nickname：content.
        return RegHelper.getJSONString(item, "nickname") + "：" + RegHelper.getJSONString(item, "content");
    }

    @Override
    protected void openItem(JSONObject item) {
        Intent intent = new Intent(this, DiscoverDynamicDetails.class);
        // The result's dynamic_id is passed under the faxian_dynamic_id key that
        // DiscoverDynamicDetails reads. templeType and dynamic_type are fixed at 1.
        intent.putExtra("faxian_dynamic_id", RegHelper.getJSONInt(item, "dynamic_id"));
        intent.putExtra("templeType", 1);
        intent.putExtra("dynamic_type", 1);
        startActivity(intent);
    }
}
