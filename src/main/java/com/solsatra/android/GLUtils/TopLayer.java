/*
 * Keeps chosen views stacked above their siblings in one shared container. Present tags a view
 * with a private marker, and Refresh, posted to the container's queue, raises every tagged child
 * to the front. A hierarchy listener re-runs Refresh whenever a child is added, so new views do
 * not cover presented ones. SetContainer must run before Present, which posts to the container
 * directly.
 */
package com.solsatra.android.GLUtils;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TopLayer {
    private static ViewGroup container;

    public static void SetContainer(ViewGroup _container) {
        container = _container;
        container.setOnHierarchyChangeListener(new RefreshListener());
    }

    public static void Present(final View view) {
        view.setTag(new TagMarker());
        Refresh();
        container.post(new Runnable() {
            @Override
            public void run() {
                view.bringToFront();
                // Before KitKat, bringToFront does not trigger a redraw by itself, so the parent
                // is invalidated.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    ((View)view.getParent()).invalidate();
                }
            }
        });
    }

    public static void Dismiss(final View view) {
        view.setTag(null);
        Refresh();
    }

    private static void Refresh() {
        if (container == null) return;

        container.post(new Runnable() {
            @Override
            public void run() {
                // Tagged views are gathered first and raised afterwards, because bringToFront
                // reorders the children and would shift the indices during the scan.
                ArrayList<View> tagged = new ArrayList<View>();
                for (int i = 0; i < container.getChildCount(); i++) {
                    View view = container.getChildAt(i);
                    if (view.getTag() instanceof TagMarker) tagged.add(view);
                }

                for (View view : tagged) {
                    view.bringToFront();
                }
            }
        });
    }

    private static class RefreshListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            Refresh();
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    private static class TagMarker {
    }
}
