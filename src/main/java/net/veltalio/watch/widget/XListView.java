package net.veltalio.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that declares the refresh callbacks of a pull-to-refresh list.
 */
public class XListView extends ListView {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
