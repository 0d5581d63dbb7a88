// Stands in for the 5+ runtime's plug-in base; SDK.exec calls a plug-in's methods as the page's JS would.
package io.dcloud.common.DHInterface;

public class StandardFeature {
}
