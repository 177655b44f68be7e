/*
 * One method with no arguments, so the implementer must already hold the paging state.
 */
package com.telvivia.eask.swipelayoutcontrol;

/**
 * Asked by LoadMoreFooterView when a pull-up starts loading: true means there is another page.
 */
public interface LoadMoreController {
    boolean canLoadMore();
}
