/*
 * Resolves route paths to screen class names through the modules' route tables, loaded by
 * reflection, and starts those screens with Intents. The constructor loads every table,
 * Router.Builder collects the Intent's extras, data, package and flags, and getIntent asks
 * findClass for the class name. The exec methods then start the screen, either plainly or for a
 * result. The single Router instance is created on first use.
 */
package com.melnetor.selfie.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts screens by route path. The paths come from the route tables of the modules app,
 * challenge, editor and gallery, read in that order; where two tables list one path, the later
 * module's screen is used. So "gallery", which the app table gives to GalleryActivityExtend (not in
 * the app) and the gallery table to GalleryActivityII, leads to GalleryActivityII.
 */
public class Router {
    private static final String TAG = "Router";
    private static final String TABLE_PREFIX = "com.melnetor.router.SelfieAnnotationRoute$Builder$";
    /**
     * Table class names are formed by appending each of these names to TABLE_PREFIX.
     */
    private static final String[] MODULES = {"app", "challenge", "editor", "gallery"};

    private static Router sInstance = null;
    /**
     * A static switch, so it applies to every Builder; when set, each resolved route is logged.
     */
    private static boolean sLog = false;

    private final List<IProvider> mTables = new ArrayList<IProvider>();

    private Router() {
        for (String module : MODULES) {
            try {
                // Each table is inserted at the front, so mTables ends up in reverse module order
                // and findClass tries the gallery table first. A module with no table is logged
                // and skipped, and routing goes on with the rest.
                mTables.add(0, (IProvider) Class.forName(TABLE_PREFIX + module).newInstance());
            } catch (Exception e) {
                Log.w(TAG, "no route table for module " + module, e);
            }
        }
    }

    /**
     * Loads the route tables.
     */
    public static void init(Context context) {
        // The context is not used; calling this loads the tables now rather than on the first
        // build.
        getInstance();
    }

    public static void enableLog(boolean enable) {
        sLog = enable;
    }

    /**
     * Synchronized so that two threads asking at once can't build two instances.
     */
    public static synchronized Router getInstance() {
        if (sInstance == null) {
            sInstance = new Router();
        }
        return sInstance;
    }

    public Builder build(String path) {
        return new Builder(path);
    }

    /**
     * The class name of the screen for the path (the last module's that lists it), or null.
     */
    private String findClass(String path) {
        // The first table that answers wins, so the order set in the constructor decides which
        // screen a shared path gets.
        for (IProvider table : mTables) {
            String name = table.build(path);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    /**
     * An Intent for a route: the extras, data, package and flags chained on it.
     */
    public class Builder {
        private final String mPath;
        /**
         * Collects everything set through the chained calls; getIntent copies it rather than
         * handing it out.
         */
        private final Intent mIntent = new Intent();

        private Builder(String path) {
            mPath = path;
        }

        public Builder putExtra(String key, String value) {
            mIntent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, int value) {
            mIntent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, boolean value) {
            mIntent.putExtra(key, value);
            return this;
        }

        /**
         * Copies all extras of the given Intent.
         */
        public Builder putExtras(Intent src) {
            mIntent.putExtras(src);
            return this;
        }

        public Builder setData(Uri data) {
            mIntent.setData(data);
            return this;
        }

        public Builder setPackage(String packageName) {
            mIntent.setPackage(packageName);
            return this;
        }

        public Builder addFlags(int flags) {
            mIntent.addFlags(flags);
            return this;
        }

        /**
         * The Intent for the route's screen, or null when the path leads to no screen.
         */
        public Intent getIntent(Context context) {
            String name = findClass(mPath);
            if (name == null) {
                Log.w(TAG, "no screen for route " + mPath);
                return null;
            }
            if (sLog) {
                Log.d(TAG, mPath + " -> " + name);
            }
            // A copy of mIntent is used, so the Builder stays unchanged and getIntent or exec can
            // be called more than once. setClassName uses the context's package with the class
            // name from the table.
            return new Intent(mIntent).setClassName(context, name);
        }

        /**
         * Starts the screen; from a context that is not an Activity it starts in a new task.
         */
        public void exec(Context context) {
            Intent intent = getIntent(context);
            if (intent == null) {
                return;
            }
            // Android needs FLAG_ACTIVITY_NEW_TASK to start a screen from a context that is not an
            // Activity, such as the application context.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        /**
         * Starts the screen for a result under the request code.
         */
        public void exec(android.app.Activity activity, int requestCode) {
            // An unresolved path starts nothing and gives no result to the caller.
            Intent intent = getIntent(activity);
            if (intent != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
