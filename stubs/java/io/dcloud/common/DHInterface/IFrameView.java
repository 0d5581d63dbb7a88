// Stands in for the 5+ runtime's frame around a web view.
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IFrameView {
    /** The view to attach to the page's root. */
    View obtainMainView();
}
