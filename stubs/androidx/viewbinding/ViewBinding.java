// Stand-in for androidx.databinding:viewbinding, which isn't served by any registry here (only
// Google's Maven repository has it). It holds only the interface that every view-binding class of
// the app implements: the root view of the inflated layout.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {

    @NonNull
    View getRoot();
}
