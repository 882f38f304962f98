// Stand-in for Google Maps' MapView: a FrameLayout that shows its GoogleMap plainly. Markers are
// child ImageViews laid out at their Web Mercator points, polygons are drawn beneath them, and
// touches become marker taps, marker drags and map taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view. Its host forwards onCreate, onResume, onPause, onDestroy and onLowMemory.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map;
    final List<Polygon> polygons = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    /** The gesture in progress: the marker touched down on, if any, and where. */
    private Marker touchedMarker;
    private float downX, downY;
    private float grabX, grabY;
    private boolean moved;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new GoogleMap(this);
    }

    public GoogleMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops any pending camera-change or map-loaded call. */
    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }

    /**
     * Width the map works with: the laid-out width, or before layout the display's width, which
     * is what a full-screen map will get.
     */
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    /** Height the map works with: the laid-out height, or before layout the display's height. */
    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /** Removes the marker views and the polygons. */
    void clearShapes() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() instanceof Marker) {
                removeViewAt(i);
            }
        }
        polygons.clear();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each marker's bottom centre sits on its point.
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                PointF anchor = projection.toScreenLocation(((Marker) child.getTag()).getPosition());
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int l = Math.round(anchor.x - w / 2f);
                int t = Math.round(anchor.y - h);
                child.layout(l, t, l + w, t + h);
            }
        }
        map.postMapLoaded();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Projection projection = map.getProjection();
        for (Polygon polygon : polygons) {
            Path path = new Path();
            int n = 0;
            for (LatLng point : polygon.getPoints()) {
                PointF p = projection.toScreenLocation(point);
                if (n++ == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        super.dispatchDraw(canvas);
    }

    /** Every touch is the map's; marker views do not take touches themselves. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                dragging = false;
                touchedMarker = markerAt(x, y);
                if (touchedMarker != null) {
                    // Keep the finger's offset from the marker's point while dragging.
                    PointF anchor = map.getProjection().toScreenLocation(touchedMarker.getPosition());
                    grabX = anchor.x - x;
                    grabY = anchor.y - y;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved && touchedMarker != null && touchedMarker.isDraggable()) {
                    GoogleMap.OnMarkerDragListener listener = map.markerDragListener;
                    if (!dragging) {
                        dragging = true;
                        if (listener != null) {
                            listener.onMarkerDragStart(touchedMarker);
                        }
                    }
                    touchedMarker.setPosition(map.getProjection().fromScreenLocation(x + grabX, y + grabY));
                    if (listener != null) {
                        listener.onMarkerDrag(touchedMarker);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    endDrag();
                } else if (!moved) {
                    performClick();
                    if (touchedMarker != null) {
                        map.tapMarker(touchedMarker);
                    } else {
                        map.tapMap(map.getProjection().fromScreenLocation(x, y));
                    }
                }
                touchedMarker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                }
                touchedMarker = null;
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        dragging = false;
        if (map.markerDragListener != null) {
            map.markerDragListener.onMarkerDragEnd(touchedMarker);
        }
    }

    /**
     * The topmost marker whose image (with a touch slop around it) holds the point. It works from
     * the projection, so it also finds markers that are not laid out yet.
     */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) child.getTag();
            Drawable image = ((ImageView) child).getDrawable();
            float w = image == null ? 0 : Math.max(0, image.getIntrinsicWidth());
            float h = image == null ? 0 : Math.max(0, image.getIntrinsicHeight());
            PointF anchor = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(x - anchor.x) <= w / 2 + touchSlop
                    && y >= anchor.y - h - touchSlop && y <= anchor.y + touchSlop) {
                return marker;
            }
        }
        return null;
    }
}
