/*
 * A small working replacement of the support library's ContextCompat (not served by Maven
 * Central): only the member the project calls.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
