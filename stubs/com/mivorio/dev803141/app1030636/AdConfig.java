// Stand-in for the ad network's configuration: only the placement the viewer names.
package com.mivorio.dev803141.app1030636;

public final class AdConfig {
    public enum Placement {
        CONTENT
    }
}
