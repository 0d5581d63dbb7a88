// Stands in for the 5+ runtime's web view listener.
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
    /** pType -1 created, 0 page started, 1 page finished, 5 load error; pArgs is the IWebview. */
    Object onCallBack(int pType, Object pArgs);
}
