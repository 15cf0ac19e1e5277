/*
 * Turns "R.type.name" strings into resource ids with Resources.getIdentifier against the context's
 * own package. The string, color, drawable and view lookups build on that id, and each returns an
 * empty value (0, "" or null) when the id is 0. Toasts go through showTip, which resolves string
 * names, then showTipStr, which moves the work to the main thread through runOnUIThread.
 * mainHandler is created lazily once and shared by every later post.
 */
package com.game.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Toast;

import com.game.sdk.common.log.Log;

/**
 * Looks up the SDK's resources by name, written as in code: "R.layout.ug_login_view",
 * "R.id.ug_login_ok", "R.string.x", "R.color.x", "R.drawable.x", "R.style.x", "R.anim.x". The ids
 * are found at run time in the host app's package, so the SDK needs no R class of its own.
 */
public class ResourceUtils {

    /**
     * Every accepted name starts with this, and showTip also uses it to tell resource names from
     * plain text.
     */
    private static final String PREFIX = "R.";

    /**
     * A handler on the main looper, made on the first call from a background thread and kept for
     * the life of the process.
     */
    private static Handler mainHandler;

    /**
     * Returns the id of a resource named "R.type.name", or 0 when the name is malformed or the
     * resource does not exist.
     */
    public static int getResourceID(Context context, String resName) {
        // A name without the "R." prefix, such as "layout.x", is rejected before any lookup is
        // made.
        if (context == null || TextUtils.isEmpty(resName) || !resName.startsWith(PREFIX)) {
            Log.e("XSDK", "getResourceID failed. invalid resource name:" + resName);
            return 0;
        }
        // "R.layout.ug_login_view" -> type "layout", name "ug_login_view"
        String typeAndName = resName.substring(PREFIX.length());
        int dot = typeAndName.indexOf('.');
        // Rejects an empty type or name: "R..x" gives dot 0, "R.layout." puts the dot at the last
        // index, and "R.layout" has no dot at all (-1).
        if (dot <= 0 || dot == typeAndName.length() - 1) {
            Log.e("XSDK", "getResourceID failed. invalid resource name:" + resName);
            return 0;
        }
        String type = typeAndName.substring(0, dot);
        String name = typeAndName.substring(dot + 1);
        // getIdentifier returns 0 when nothing matches, which is why 0 serves as the failure value
        // throughout this class.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Log.e("XSDK", "getResourceID failed. resource not found:" + resName);
        }
        return id;
    }

    /**
     * The text of a "R.string.x" resource, or "" when it does not exist.
     */
    public static String getString(Context context, String resName) {
        int id = getResourceID(context, resName);
        if (id == 0) {
            return "";
        }
        return context.getResources().getString(id);
    }

    public static int getColor(Context context, String resName) {
        int id = getResourceID(context, resName);
        if (id == 0) {
            return 0;
        }
        return context.getResources().getColor(id);
    }

    public static Drawable getDrawable(Context context, String resName) {
        int id = getResourceID(context, resName);
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id);
    }

    /**
     * The view "R.id.x" inside parent, or null when the parent or the view is absent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getViewByParent(View parent, String resName) {
        if (parent == null) {
            return null;
        }
        int id = getResourceID(parent.getContext(), resName);
        if (id == 0) {
            return null;
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment, not here.
        return (T) parent.findViewById(id);
    }

    /**
     * The view "R.id.x" in the window's content, or null when absent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getViewByWindow(Window window, String resName) {
        if (window == null) {
            return null;
        }
        int id = getResourceID(window.getContext(), resName);
        if (id == 0) {
            return null;
        }
        return (T) window.findViewById(id);
    }

    /**
     * The view "R.id.x" in the activity's content, or null when absent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(Activity activity, String resName) {
        if (activity == null) {
            return null;
        }
        int id = getResourceID(activity, resName);
        if (id == 0) {
            return null;
        }
        return (T) activity.findViewById(id);
    }

    /**
     * Shows a short toast. msg is either a "R.string.x" name, whose text is shown, or plain text,
     * which is shown as it is.
     */
    public static void showTip(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        String text = msg;
        // Only "R.string." names are looked up, and any other text is shown as it is. An unknown
        // string name stays unchanged, so the toast shows the name itself, for example
        // "R.string.x".
        if (msg.startsWith(PREFIX + "string.")) {
            int id = getResourceID(context, msg);
            if (id != 0) {
                text = context.getResources().getString(id);
            }
        }
        showTipStr(context, text);
    }

    /**
     * Shows the text itself as a short toast, on the UI thread.
     */
    public static void showTipStr(final Context context, final String msg) {
        // Empty text shows no toast, and this also covers a string resource whose text is empty.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Toast needs a thread with a looper, so the call is sent to the main thread.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs at once when called on the UI thread, otherwise posts to it.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the runnable runs synchronously, before this method returns; from any
        // other thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        // The lock makes sure that first calls made at the same time from background threads
        // create only one handler.
        synchronized (ResourceUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    /**
     * Detaches the view from its parent, if it has one. A null view is allowed.
     */
    public static void removeSelfFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // Only a ViewGroup parent can remove a child, so any other ViewParent, such as a window
        // root, is left alone.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
