package co.midalor.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * A helper class to generate next available resource id starting from some number.
 */

public class ResourceIdGenerator {

    private static int resourceId = 0x7FFF0000;

    /**
     * Gets the next available id.
     * @param context - context to check if the id is already used.
     * @return - next free id.
     */
    public static int getNextAvailableId(Context context) {
        // The counter advances on every call. With a null context the incremented value is
        // returned as is, with no resource lookup.
        int nextId = ++resourceId;
        if (context == null) {
            return nextId;
        }
        try {
            while (resourceId > 0x07F01000 || resourceId < 0) {
                context.getResources().getResourceTypeName(resourceId);
                resourceId++;
            }
            return 0;
        } catch (Resources.NotFoundException e) {
            return resourceId;
        }
    }

}
