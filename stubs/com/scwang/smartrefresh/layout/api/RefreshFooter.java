// Stand-in for SmartRefreshLayout's RefreshFooter: marks a View shown below the content while pulling up.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
