package viewlookup;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** Looks up a binding's child view. */
public final class ViewFinder {
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
