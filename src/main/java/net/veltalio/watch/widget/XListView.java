package net.veltalio.watch.widget;

/**
 * Declares the refresh callbacks of a pull-to-refresh list.
 */
public class XListView {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
