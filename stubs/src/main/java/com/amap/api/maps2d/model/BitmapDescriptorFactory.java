package com.amap.api.maps2d.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

/* Stand-in for the AMap 2D map SDK (a map is a renderer: plain stand-in). The map view draws no tiles; it keeps the camera, markers and settings the code gives it. */
public final class BitmapDescriptorFactory {
    private static Resources resources;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    /** Draws the view (measured at its wrapped size) into a bitmap, as a marker icon. */
    public static BitmapDescriptor fromView(View view) {
        resources = view.getResources();
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    /** The drawable resource as a bitmap, from the app's resources once a MapView has been made. */
    public static BitmapDescriptor fromResource(int resId) {
        Resources res = resources != null ? resources : Resources.getSystem();
        return new BitmapDescriptor(BitmapFactory.decodeResource(res, resId));
    }

    /** The app's resources, for fromResource (MapView hands them over when it is made). */
    public static void useResources(Resources res) {
        resources = res;
    }
}
