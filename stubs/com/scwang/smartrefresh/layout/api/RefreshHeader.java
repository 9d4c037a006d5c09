// Stand-in for SmartRefreshLayout's RefreshHeader: marks a View shown above the content while pulling down / refreshing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
