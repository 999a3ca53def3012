package app.tour;

import kotlin.Unit;

final class ConfigDefaults {
    public static final ConfigDefaults INSTANCE = new ConfigDefaults();
    /**
     * Both bounds are "99.0.0", so this range covers exactly one version.
     */
    private static final VersionRange minVersion = new VersionRange("99.0.0", "99.0.0", null);
    private static final DismissPolicy fallbackPolicy = new DismissPolicy(null, true, ConfigDefaults::noOp);

    private ConfigDefaults() {
    }

    public final VersionRange getMinVersion() {
        return minVersion;
    }

    public final DismissPolicy getFallbackPolicy() {
        return fallbackPolicy;
    }

    // Callback for the fallback policy; does nothing
    private static final Unit noOp() {
        return Unit.INSTANCE;
    }
}
