// Stands in for the 5+ runtime's plug-in base; no JS runtime calls plug-ins here.
package io.dcloud.common.DHInterface;

public class StandardFeature {
}
